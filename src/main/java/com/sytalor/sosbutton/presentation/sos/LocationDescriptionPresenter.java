/*
 * Thin wrapper that passes location permission, location updates, readiness and the
 * location-disclaimer flag through to the repository. nextLocationStep logs the step and marks the
 * disclaimer as shown.
 */
package com.sytalor.sosbutton.presentation.sos;

import com.sytalor.sosbutton.core.SosRepository;
import com.sytalor.sosbutton.lifecycle.BasePresenter;

public class LocationDescriptionPresenter extends BasePresenter<com.sytalor.sosbutton.lifecycle.PresenterView> {

    public LocationDescriptionPresenter(SosRepository service) {
        this.service = service;
    }

    public boolean hasLocationPermission() {
        return service.hasLocationPermission();
    }

    public void startLocationUpdates() {
        service.startLocationUpdates();
    }

    /**
     * Returns the stored disclaimer-shown flag, not the system location permission;
     * hasLocationPermission gives that.
     */
    public boolean isPermissionGranted() {
        return service.isLocationDisclaimerShown();
    }

    public void setLocationVisible(boolean visible) {
        service.setReady(visible);
    }

    public void nextLocationStep() {
        service.logEvent("loc_dsc_nxt");
        logEvent("loc_dsc_nxt");
        // Once set, SosDemoPresenter and SosLocationPresenter treat location as available through
        // hasLocationOrPermission.
        service.setLocationDisclaimerShown(true);
    }
}
