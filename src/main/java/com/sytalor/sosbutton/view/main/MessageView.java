package com.sytalor.sosbutton.view.main;

/**
 * Three fixed routes once signed in, plus openVerification for the phone just sent.
 */
public interface MessageView extends com.sytalor.sosbutton.lifecycle.PresenterView {
    /**
     * Opens the main screen.
     */
    void openMain();

    /**
     * Opens the demo SOS.
     */
    void openDemoSos();

    /**
     * Opens button creation.
     */
    void openCreateButton();

    /**
     * Opens the code check for a phone.
     *
     * @param phone The phone number
     */
    void openVerification(String phone);

}
