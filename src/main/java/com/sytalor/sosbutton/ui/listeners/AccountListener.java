/*
 * Callback for a presenter view, handed the account summary once it has been loaded.
 */
package com.sytalor.sosbutton.ui.listeners;

import com.sytalor.sosbutton.data.model.AccountSummary;
import com.sytalor.sosbutton.lifecycle.PresenterView;

/**
 * Listener for a loaded account
 */
public interface AccountListener extends PresenterView {

    void onAccountLoaded(AccountSummary accountSummary);

}
