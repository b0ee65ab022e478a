package com.sytalor.sosbutton.presenter;

import com.sytalor.sosbutton.core.SosRepository;

import f.a.a;

public final class ButtonStatePresenterFactory implements a {
    /**
     * Each call returns a new presenter and nothing is cached.
     */
    public static ButtonStatePresenter create(SosRepository service) {
        return new ButtonStatePresenter(service);
    }
}
