package com.sytalor.sosbutton.navigation;

import com.sytalor.sosbutton.lifecycle.PresenterView;

/**
 * The launcher's routes: each call opens the next screen
 */
public interface ItemView extends PresenterView {

    void openOnboarding();
    void openLogin();
    void openMain();

    /**
     * Demo SOS and button creation are the routes for an account that is not set up yet.
     */
    void openDemoSos();
    void openCreateButton();

}
