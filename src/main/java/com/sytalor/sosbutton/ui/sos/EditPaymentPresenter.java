/*
 * A presenter whose only own behaviour is forwarding states; the repository handed to the
 * constructor sits in the inherited service field, which this class itself never calls.
 */
package com.sytalor.sosbutton.ui.sos;

import com.sytalor.sosbutton.core.SosRepository;
import com.sytalor.sosbutton.data.model.AccountSummary;
import com.sytalor.sosbutton.lifecycle.BasePresenter;
import com.sytalor.sosbutton.ui.listeners.ResultListener;

/**
 * Passes each new account state straight to the ResultListener's onResult.
 */
public class EditPaymentPresenter extends BasePresenter<ResultListener> {

    public EditPaymentPresenter(SosRepository api) {
        this.service = api;
    }

    /**
     * Runs for each state BasePresenter delivers; the listener gets the very object passed in.
     */
    @Override protected void setState(AccountSummary state) {
        super.setState(state);

        getView().onResult(state);
    }
}
