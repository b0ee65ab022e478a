package com.sytalor.sosbutton.view.main;

/**
 * Only pushes a code string to display. There is no other callback.
 */
public interface CodeView extends com.sytalor.sosbutton.lifecycle.PresenterView {

    /**
     * Displays the shareable code.
     *
     * @param code The code
     */
    void showCode(String code);
}
