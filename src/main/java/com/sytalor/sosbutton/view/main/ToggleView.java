package com.sytalor.sosbutton.view.main;

/**
 * Three display states, plus isChecked, which reads state back instead of setting it.
 */
public interface ToggleView extends com.sytalor.sosbutton.lifecycle.PresenterView {

    /**
     * Displays an unknown state.
     */
    void showUnknown();

    /**
     * Displays a on state.
     */
    void showOn();

    /**
     * Displays an off state.
     */
    void showOff();

    /**
     * Check if the button is enabled.
     *
     * @return <code>true</code> when it is checked
     */
    boolean isChecked();

}
