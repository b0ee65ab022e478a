/*
 * Runs the screen that refines the location of an active SOS alarm, in a tutorial mode or a normal
 * mode. sendLocation sends the chosen point with the alarm's comment, alarm id and main device id.
 * On success the account is reloaded from the API, then the state is reloaded and the view's items
 * are cleared. init stores tutorialMode before calling attach, and isReady and onLoaded both read
 * it. completeSosDemo marks the demo tutorial as shown and turns the demo alarm off.
 */
package com.sytalor.sosbutton.presentation.sos;

import com.google.android.gms.maps.model.LatLng;
import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.core.SosRepository;
import com.sytalor.sosbutton.storage.config.ButtonFlags;
import com.sytalor.sosbutton.storage.config.Dimensions;
import com.sytalor.sosbutton.data.model.AccountSummary;
import com.sytalor.sosbutton.data.model.GeoLocationDto;
import com.sytalor.sosbutton.response.ApiResponse;
import com.sytalor.sosbutton.lifecycle.BasePresenter;
import com.sytalor.sosbutton.view.main.ItemListView;

public class SosLocationPresenter extends BasePresenter<ItemListView> {

    /**
     * Changed through init or setTutorialMode; when false, isReady is false and onLoaded queues
     * nothing.
     */
    boolean tutorialMode;

    public SosLocationPresenter(SosRepository service) {
        this.service = service;
    }

    /**
     * The account reload after a send is what refreshes the alarm data shown through setState.
     */
    private void subscribeSosStatus() {
        addDisposable(service.requestAccountFromApi()
                .subscribe(response -> onSosStatusLoaded(response), error -> onSosStatusError(error)));
    }

    private void onSosStatusLoaded(ApiResponse response) throws Exception {
        if (!hasView())
            return;
        loadState();
        getView().setLoading(false);
        getView().clearItems();
    }

    private void onSosStatusError(Throwable error) throws Exception {
        handleErrorWithCode(error, -1);
    }

    private void onSosSent(ApiResponse response) throws Exception {
        if (!hasView())
            return;
        // The spinner stops here, before the status reload, so a failed reload does not leave it
        // running.
        getView().setLoading(false);
        service.logEvent("sos_alr_loc_snd | suc");
        logEvent("sos_alr_loc_snd_suc");
        subscribeSosStatus();
    }

    private void onSosSendError(Throwable error) throws Exception {
        handleErrorWithCode(error, R.string.ALERT_SEND_DATA_ERROR);
    }

    @Override
    protected void setState(AccountSummary account) {
        super.setState(account);
        // The base class stores the account first, and then the view shows it.
        getView().showItem(account);
    }

    public void init(ItemListView view, boolean tutorialMode) {
        setTutorialMode(tutorialMode);
        super.attach(view);
    }

    public GeoLocationDto getAlertInfo() {
        // Null when no state is loaded yet, or when the account has no alarm location.
        return getState() != null ? getState().getAlarmLocation() : null;
    }

    public LatLng getLocation() {
        return service.getCurrentLatLng();
    }

    public boolean hasLocationPermission() {
        return service.hasLocationPermission();
    }

    public void startLocationUpdates() {
        service.startLocationUpdates();
    }

    public boolean hasAlarmId() {
        return getState() != null && getState().hasAlarmId();
    }

    public boolean getTutorialMode() {
        return tutorialMode;
    }

    public boolean isLocationReset() {
        ButtonFlags config = service.getButtonCache();
        // The same flag decides whether tutorial step 8 is queued in onLoaded.
        return config.clarifyLocationReset;
    }

    public boolean hasLocationOrPermission() {
        return service.isLocationDisclaimerShown() || hasLocationPermission();
    }

    public boolean isLocationEnabled() {
        return service.isLocationEnabled();
    }

    public void sendLocation(LatLng location) {
        AccountSummary account = getState();
        // The logged value is "true" or "false" when an account is loaded, and "no_acc" otherwise.
        service.logEvent("sos_alr_loc_snd | try = " + ((account != null) ? account.hasAlarmId() : "no_acc"));
        // Without a loaded account that has an alarm id, nothing is sent and the view is left as
        // it is.
        if ((account != null) && account.hasAlarmId()) {
            // The main device id is sent as the partner id of the alarm.
            String partnerId = account.getMainDeviceId();
            String alarmId = account.getAlarmId();
            String comment = account.getAlarmComment();
            getView().setLoading(true);
            service.logEvent("sos_alr_loc_snd | srt");
            logEvent("sos_alr_loc_snd_srt");
            addDisposable(service.sendAlarmData(location, comment, alarmId, partnerId)
                    .subscribe(response -> onSosSent(response), error -> onSosSendError(error)));
        }
    }

    public void setTutorialMode(boolean tutorialMode) {
        this.tutorialMode = tutorialMode;
    }

    public void completeSosDemo() {
        service.logEvent("dem_sos_com");
        logEvent("dem_sos_com");
        service.setDemoTutorialShown(true);
        // The demo alarm is over: applyAccount handles real alarms again.
        service.setDemoAlarm(false);
    }

    @Override
    protected boolean isReady() {
        // Both conditions are needed: outside tutorial mode the presenter is not ready, even with
        // permission.
        return tutorialMode && hasLocationPermission();
    }

    @Override
    protected void onLoaded() {
        if (!tutorialMode)
            return;
        // Only tutorial steps that have not been shown yet are queued
        ButtonFlags config = service.getButtonCache();
        // Example: in tutorial mode with only clarifyLocationMap already true, steps 6 and 8 are
        // queued.
        if (!config.clarifyLocationAutocomplete)
            items.add(new Dimensions(6,
                    R.string.TEXT_TUTORIAL_SOS_AUTOCOMPLETE_TITLE,
                    R.string.TEXT_TUTORIAL_SOS_AUTOCOMPLETE_DESC));
        if (!config.clarifyLocationMap)
            items.add(new Dimensions(7,
                    R.string.TEXT_TUTORIAL_SOS_LOCATION_MAP_TITLE,
                    R.string.TEXT_TUTORIAL_SOS_LOCATION_MAP_DESC, 100));
        if (!config.clarifyLocationReset)
            items.add(new Dimensions(8,
                    R.string.TEXT_TUTORIAL_SOS_RESET_LOCATION_TITLE,
                    R.string.TEXT_TUTORIAL_SOS_RESET_LOCATION_DESC));
    }
}
