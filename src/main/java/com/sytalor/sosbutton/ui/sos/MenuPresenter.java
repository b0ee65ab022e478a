/*
 * A presenter that adds nothing beyond forwarding states; the repository from the constructor is
 * kept in the inherited service field, which this class never uses itself.
 */
package com.sytalor.sosbutton.ui.sos;

import com.sytalor.sosbutton.core.SosRepository;
import com.sytalor.sosbutton.data.model.AccountSummary;
import com.sytalor.sosbutton.lifecycle.BasePresenter;
import com.sytalor.sosbutton.ui.listeners.AccountListener;

/**
 * Passes each new account state to the AccountListener's onAccountLoaded.
 */
public class MenuPresenter extends BasePresenter<AccountListener> {

    public MenuPresenter(SosRepository api) {
        this.service = api;
    }

    /**
     * Each delivered state reaches the listener as the same object reference.
     */
    @Override protected void setState(AccountSummary state) {
        super.setState(state);

        getView().onAccountLoaded(state);
    }
}
