package com.sytalor.sosbutton.ui.sos;

import com.sytalor.sosbutton.core.SosRepository;
import com.sytalor.sosbutton.data.model.AccountSummary;
import com.sytalor.sosbutton.lifecycle.BasePresenter;
import com.sytalor.sosbutton.ui.listeners.FailureListener;

/**
 * Passes each new account state to the FailureListener's onFailure. Nothing here checks for an
 * actual failure.
 */
public class HistoryPresenter extends BasePresenter<FailureListener> {

    public HistoryPresenter(SosRepository api) {
        this.service = api;
    }

    @Override protected void setState(AccountSummary state) {
        super.setState(state);

        ((FailureListener) getView()).onFailure(state);
    }
}
