/*
 * Drives the demo SOS screen. enableDemo flips a local flag, vibrates, stores the demo-alarm flag,
 * logs the event and asks the server to enable the demo alarm. Location and cache getters pass
 * through to the repository. onLoaded queues one tutorial step, with ids 0 to 4, for each
 * ButtonFlags flag that is still false, and isReady depends only on location permission.
 */
package com.sytalor.sosbutton.presentation.sos;

import com.google.android.gms.maps.model.LatLng;
import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.core.SosRepository;
import com.sytalor.sosbutton.storage.config.ButtonFlags;
import com.sytalor.sosbutton.storage.config.Dimensions;
import com.sytalor.sosbutton.response.ApiResponse;
import com.sytalor.sosbutton.lifecycle.BasePresenter;

public class SosDemoPresenter extends BasePresenter<com.sytalor.sosbutton.lifecycle.PresenterView> {

    /**
     * Starts from the repository's demo-alarm flag; after enableDemo it is true for this
     * presenter's life.
     */
    boolean demoEnabled;

    public SosDemoPresenter(SosRepository service) {
        this.service = service;
        // The initial flag comes from isDemoAlarm; enableDemo later sets it locally.
        demoEnabled = service.isDemoAlarm();
    }

    private void onDemoEnabled(ApiResponse response) throws Exception {
        service.logEvent("dem_sos_enb | suc");
    }

    /**
     * The local flag is set before the request and stays true even if enableDemoAlarm fails, because
     * errors are ignored.
     */
    public void enableDemo() {
        demoEnabled = true;
        service.vibrateDevice();
        // The demo flag is stored before the request, so the stored state changes even if the
        // server call fails.
        service.setDemoAlarm(true);
        service.logEvent("dem_sos_enb");
        logEvent("dem_sos_enb");
        addDisposable(service.enableDemoAlarm()
                .subscribe(response -> onDemoEnabled(response), error -> {
                }));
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

    public boolean getDemoEnabled() {
        return demoEnabled;
    }

    /**
     * Reads the cached tutorial flag that also decides whether step 0 is queued.
     */
    public boolean isAlarmEnabled() {
        return service.getButtonCache().sosDemoAlarm;
    }

    public boolean isCommentEnabled() {
        return service.getButtonCache().sosDemoComment;
    }

    public boolean hasLocationOrPermission() {
        // True once the disclaimer was shown, even without the system permission.
        return service.isLocationDisclaimerShown() || hasLocationPermission();
    }

    public boolean isLocationEnabled() {
        return service.isLocationEnabled();
    }

    public void enableLocationTracking() {
        // Stores the flag that SosEnabledPresenter.isDemoClarifyLocation reads back.
        service.setDemoClarifyLocation(true);
    }

    @Override
    protected boolean isReady() {
        // Unlike SosLocationPresenter, readiness does not depend on tutorial mode.
        return hasLocationPermission();
    }

    @Override
    protected void onLoaded() {
        // Only tutorial steps that have not been shown yet are queued
        ButtonFlags config = service.getButtonCache();
        // Example: if only sosDemoMap is already true, steps 0, 1, 3 and 4 are queued in that
        // order.
        if (!config.sosDemoAlarm)
            items.add(new Dimensions(0,
                    R.string.TEXT_TUTORIAL_SOS_ALARM_TITLE,
                    R.string.TEXT_TUTORIAL_SOS_ALARM_DESC, 100));
        if (!config.sosDemoAlarmEnabled)
            items.add(new Dimensions(1,
                    R.string.TEXT_TUTORIAL_SOS_ALARM_ENABLED_TITLE,
                    R.string.TEXT_TUTORIAL_SOS_ALARM_ENABLED_DESC));
        if (!config.sosDemoMap)
            items.add(new Dimensions(2,
                    R.string.TEXT_TUTORIAL_SOS_MAP_TITLE,
                    R.string.TEXT_TUTORIAL_SOS_MAP_DESC, 100));
        if (!config.sosDemoClarifyLocation)
            items.add(new Dimensions(3,
                    R.string.TEXT_TUTORIAL_SOS_CLARIFY_LOCATION_TITLE,
                    R.string.TEXT_TUTORIAL_SOS_CLARIFY_LOCATION_DESC));
        if (!config.sosDemoComment)
            items.add(new Dimensions(4,
                    R.string.TEXT_TUTORIAL_SOS_COMMENT_TITLE,
                    R.string.TEXT_TUTORIAL_SOS_COMMENT_DESC, 60));
    }
}
