package com.sytalor.sosbutton.view.main;

/**
 * Three fixed message kinds, plus showMessage for free text.
 */
public interface MessageView extends com.sytalor.sosbutton.lifecycle.PresenterView {
    /**
     * Displays a success message.
     */
    void showSuccess();

    /**
     * Displays a warning message.
     */
    void showWarning();

    /**
     * Displays an error message.
     */
    void showFailure();

    /**
     * Show a message.
     *
     * @param message The message
     */
    void showMessage(String message);

}
