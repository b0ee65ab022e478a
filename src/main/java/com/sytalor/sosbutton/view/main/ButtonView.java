package com.sytalor.sosbutton.view.main;

import com.sytalor.sosbutton.data.model.AccountSummary;

public interface ButtonView extends com.sytalor.sosbutton.lifecycle.PresenterView {
    /**
     * Receives the full AccountSummary, apart from the enabled/disabled state below.
     */
    void showButtonInfo(AccountSummary myAccount);
    /**
     * Displays the button as "enabled".
     */
    void showEnabled();

    /**
     * Displays the button as "disabled".
     */
    void showDisabled();
}
