package com.sytalor.sosbutton.ui.listeners;

import com.sytalor.sosbutton.data.model.AccountSummary;
import com.sytalor.sosbutton.lifecycle.PresenterView;

/**
 * Listener for handling a success result
 */
public interface ResultListener extends PresenterView {

    /**
     * Success carries the same AccountSummary type that the failure path uses.
     */
    void onResult(AccountSummary accountSummary);

}
