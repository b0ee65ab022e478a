/*
 * Drives the SOS alarm screen for an ItemPreviewView. startAlarmIfNeeded starts location updates
 * and asks the repository to enable the alarm. A success without a balance error reloads the
 * account from the API, reloads local state and uploads the current location. On that path loading
 * is cleared only after the upload succeeds or when no location is available. refresh also
 * requests buttons and the notification count, and their results are ignored here. The getters
 * read the current AccountSummary and fall back to 0, null, -1 or false when none is loaded.
 */
package com.sytalor.sosbutton.presentation;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.core.SosRepository;
import com.sytalor.sosbutton.data.model.AccountSummary;
import com.sytalor.sosbutton.data.model.GeoLocationDto;
import com.sytalor.sosbutton.lifecycle.BasePresenter;
import com.sytalor.sosbutton.response.ApiResponse;
import com.sytalor.sosbutton.storage.config.ButtonFlags;
import com.sytalor.sosbutton.storage.config.Dimensions;
import com.sytalor.sosbutton.view.ItemPreviewView;

public class SosAlarmPresenter extends BasePresenter<ItemPreviewView> {
    public SosAlarmPresenter(SosRepository service) {
        this.service = service;
    }

    /**
     * Both consumers are empty, so nothing in this presenter reacts to the result or to a failure.
     */
    public void loadButtons() {
        addDisposable(service.loadButtons()
                .subscribe(it -> {
                }, it -> {
                }));
    }

    /**
     * Same pattern as loadButtons: the result and any error are ignored here.
     */
    public void loadNotificationCount() {
        addDisposable(service.requestNotificationCount()
                .subscribe(it -> {
                }, it -> {}));
    }

    private void reloadAccount() {
        addDisposable(service.requestAccountFromApi()
                .subscribe(this::onAccountReloaded, this::onAccountReloadFailed));
    }

    /**
     * Local state is reloaded before the upload starts; onLocationSent calls loadState again once
     * the upload succeeds.
     */
    private void onAccountReloaded(ApiResponse response) throws Exception {
        loadState();

        sendCurrentLocation();
    }

    private void onAccountReloadFailed(Throwable error) throws Exception {
        handleErrorWithCode(error, -1);
    }

    private void onAlarmResponse(ApiResponse response) throws Exception {
        if (!hasView()) {
            return;
        }

        // When showBalanceError returns true, only loading is cleared and the account is not
        // reloaded.
        final boolean error = showBalanceError(response);
        if (error) {
            getView().setLoading(false);
        }
        else {
            service.logEvent("sos_alr_enb | suc");

            logEvent("sos_alr_enb_suc");

            reloadAccount();
        }
    }

    private void onAlarmSetFailed(Throwable error) throws Exception {
        // Unlike the other failure handlers here, passes a specific alert string rather than -1.
        handleErrorWithCode(error, R.string.ALERT_SET_ALARM_BUTTON_ERROR);
    }

    private void onLocationSent(ApiResponse response) throws Exception {
        if (!hasView()) {
            return;
        }

        service.logEvent("sos_snd_cur_loc | suc");

        getView().setLoading(false);

        loadState();
    }

    private void onLocationFailed(Throwable error) throws Exception {
        handleErrorWithCode(error, -1);
    }

    /**
     * Without a known position the upload is skipped, logged as no_loc, and loading is cleared so
     * the view does not stay busy.
     */
    private void sendCurrentLocation() {
        if (!hasView()) {
            return;
        }

        final LatLng location = service.getCurrentLatLng();
        if (location == null) {
            service.logEvent("sos_snd_cur_loc | no_loc");

            getView().setLoading(false);
            return;
        }

        // The provider name is empty; only latitude, longitude, time and accuracy are filled in.
        final Location loc = new Location("");
        loc.setLatitude(location.latitude);
        loc.setLongitude(location.longitude);
        // Scaled by 1000 into the milliseconds Location.setTime expects; a value of 5 becomes
        // 5000.
        loc.setTime(service.getLocationTime() * 1000L);
        loc.setAccuracy((float) service.getLocationAccuracy());

        addDisposable(service.uploadLocation(loc)
                .subscribe(this::onLocationSent, this::onLocationFailed));
    }

    @Override
    public void refresh() {
        super.refresh();

        loadButtons();
        loadNotificationCount();
    }

    @Override
    protected void setState(AccountSummary device) {
        super.setState(device);
        getView().showItemPreview(device);
    }

    /**
     * Only starts when an account is loaded and has no alarm id, so repeated calls send nothing
     * once an id exists. startLocationUpdates runs before the request.
     */
    public void startAlarmIfNeeded() {
        AccountSummary account = getState();

        // Logs the alarm-id flag, or no_acc when no account is loaded, before the decision.
        service.logEvent("sos_alr_enb | try = " + ((account != null) ? account.hasAlarmId() : "no_acc"));

        if (account != null && !account.hasAlarmId()) {
            service.logEvent("sos_alr_enb | srt");

            logEvent("sos_alr_enb_srt");

            service.startLocationUpdates();

            addDisposable(service.enableAlarm()
                    .subscribe(this::onAlarmResponse, this::onAlarmSetFailed));
        }
    }

    public double getCashBalance() {
        return (getState() != null ? getState().getCashBalance() : 0F);
    }

    public double getRecommendationTotal() {
        return (getState() != null ? getState().getRecommendationTotal() : 0F);
    }

    public String getAlarmComment() {
        return (getState() != null ? getState().getAlarmComment() : null);
    }

    public GeoLocationDto getAlarmLocation() {
        return (getState() != null ? getState().getAlarmLocation() : null);
    }

    public LatLng getLatLng() {
        return service.getCurrentLatLng();
    }

    public int getMainDeviceId() {
        // The id is held as a string and parsed; -1 means no state or no id. A non-numeric id
        // makes Integer.parseInt throw NumberFormatException.
        return getState() != null && getState().getMainDeviceId() != null ? Integer.parseInt(getState().getMainDeviceId()) : -1;
    }

    public boolean hasLocationAccess() {
        return service.hasLocationPermission();
    }

    public void startLocationUpdates() {
        service.startLocationUpdates();
    }

    public boolean isAlarmActive() {
        return (getState() != null && getState().isAlarmEnabled());
    }

    public boolean hasAlarmId() {
        return (getState() != null && getState().hasAlarmId());
    }

    public boolean isInDebt() {
        return (getState() != null && getState().isInDebt());
    }

    /**
     * True once the disclaimer has been shown, even without the location permission.
     */
    public boolean canSetAlarm() {
        return service.isLocationDisclaimerShown() || hasLocationAccess();
    }

    public boolean isLocationEnabled() {
        return service.isLocationEnabled();
    }

    public boolean isMaster() {
        return (getState() != null && getState().isMaster());
    }

    public boolean isNewAccount() {
        return (getState() != null && getState().isNew());
    }

    public boolean isTariffSet() {
        return (getState() != null && getState().isTariffSet());
    }

    @Override
    protected boolean isReady() {
        // All four must hold. Example: an active alarm that already has an id is not ready.
        return !isInDebt() && !hasAlarmId() && isAlarmActive() && hasLocationAccess();
    }

    @Override
    protected void onLoaded() {
        final ButtonFlags state = service.getButtonCache();

        // Each tutorial entry is added only while its flag in the button cache is false.
        if (!state.sosAlarm) {
            items.add(new Dimensions(9, R.string.TEXT_TUTORIAL_SOS_ALARM_REAL_TITLE, R.string.TEXT_TUTORIAL_SOS_ALARM_REAL_DESC, 100));
        }

        if (!state.sosCall) {
            items.add(new Dimensions(10, R.string.TEXT_TUTORIAL_SOS_CALL_TITLE, R.string.TEXT_TUTORIAL_SOS_CALL_DESC));
        }
    }
}
