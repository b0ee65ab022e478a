package com.sytalor.sosbutton.presentation.sos;

import com.sytalor.sosbutton.core.SosRepository;
import com.sytalor.sosbutton.lifecycle.BasePresenter;

public class SosEnabledPresenter extends BasePresenter<com.sytalor.sosbutton.lifecycle.PresenterView> {

    public SosEnabledPresenter(SosRepository service) {
        this.service = service;
        service.isAccountActive();
    }

    /**
     * Reads whether a main button is set; no request is made.
     */
    public boolean isSosEnabled() {
        return service.isMainButtonSet();
    }
}
