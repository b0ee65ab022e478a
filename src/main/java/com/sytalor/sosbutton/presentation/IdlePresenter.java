package com.sytalor.sosbutton.presentation;

import com.sytalor.sosbutton.core.SosRepository;
import com.sytalor.sosbutton.lifecycle.BasePresenter;

/**
 * Binds the repository to a presenter over the generic PresenterView, with no behaviour beyond
 * BasePresenter.
 */
public class IdlePresenter extends BasePresenter<com.sytalor.sosbutton.lifecycle.PresenterView> {
    public IdlePresenter(SosRepository service) {
        this.service = service;
    }
}
