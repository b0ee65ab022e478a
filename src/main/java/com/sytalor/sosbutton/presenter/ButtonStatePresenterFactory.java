package com.sytalor.sosbutton.presenter;

import com.sytalor.sosbutton.core.SosRepository;

public final class ButtonStatePresenterFactory {
    /**
     * Each call returns a new presenter and nothing is cached.
     */
    public static ButtonStatePresenter create(SosRepository service) {
        return new ButtonStatePresenter(service);
    }
}
