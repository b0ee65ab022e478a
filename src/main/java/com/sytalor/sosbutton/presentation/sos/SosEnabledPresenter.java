/*
 * Gives the screen shown after a demo SOS the stored demo clarify-location flag, the one that
 * SosDemoPresenter.enableLocationTracking sets.
 */
package com.sytalor.sosbutton.presentation.sos;

import com.sytalor.sosbutton.core.SosRepository;
import com.sytalor.sosbutton.lifecycle.BasePresenter;

public class SosEnabledPresenter extends BasePresenter<com.sytalor.sosbutton.lifecycle.PresenterView> {

    public SosEnabledPresenter(SosRepository service) {
        this.service = service;
        service.isDemoAlarm();
    }

    /**
     * Reads the demo clarify-location flag; no request is made.
     */
    public boolean isDemoClarifyLocation() {
        return service.isDemoClarifyLocation();
    }
}
