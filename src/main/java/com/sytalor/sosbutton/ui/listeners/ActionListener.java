package com.sytalor.sosbutton.ui.listeners;

import com.sytalor.sosbutton.data.model.AccountSummary;
import com.sytalor.sosbutton.lifecycle.PresenterView;

/**
 * Listener for the comment dialog: a saved comment and a loaded account
 */
public interface ActionListener extends PresenterView {

    void onCommentSaved();
    void onAccountLoaded(AccountSummary accountSummary);

}
