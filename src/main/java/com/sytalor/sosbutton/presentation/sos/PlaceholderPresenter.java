/*
 * Binds the repository to a presenter over the generic PresenterView and adds no behaviour beyond
 * BasePresenter.
 */
package com.sytalor.sosbutton.presentation.sos;

import com.sytalor.sosbutton.core.SosRepository;
import com.sytalor.sosbutton.lifecycle.BasePresenter;

public class PlaceholderPresenter extends BasePresenter<com.sytalor.sosbutton.lifecycle.PresenterView> {
    public PlaceholderPresenter(SosRepository service) {
        this.service = service;
    }
}
