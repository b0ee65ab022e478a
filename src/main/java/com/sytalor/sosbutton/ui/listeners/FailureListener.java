package com.sytalor.sosbutton.ui.listeners;

import com.sytalor.sosbutton.data.model.AccountSummary;
import com.sytalor.sosbutton.lifecycle.PresenterView;

/**
 * Listener for handling a failure
 */
public interface FailureListener extends PresenterView {

    /**
     * Failure still receives an AccountSummary, the same type success uses.
     */
    void onFailure(AccountSummary accountSummary);

}
