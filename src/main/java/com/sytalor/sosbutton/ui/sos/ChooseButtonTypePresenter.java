/*
 * Supplies a button-type chooser with the session state, the payment mode config and the
 * repository's button count.
 */
package com.sytalor.sosbutton.ui.sos;

import com.sytalor.sosbutton.core.SosRepository;
import com.sytalor.sosbutton.data.model.AccountSummary;
import com.sytalor.sosbutton.data.model.SosConfig;
import com.sytalor.sosbutton.lifecycle.BasePresenter;
import com.sytalor.sosbutton.ui.listeners.SessionListener;

public class ChooseButtonTypePresenter extends BasePresenter<SessionListener> {
    private SosConfig paymentMode;

    public ChooseButtonTypePresenter(SosRepository api) {
        this.service = api;
    }

    @Override protected void setState(AccountSummary state) {
        super.setState(state);

        // Mode is refreshed before onSessionLoaded so the view receives it alongside the state.
        loadPaymentMode();
        getView().onSessionLoaded(state, paymentMode);
    }

    public int getDeviceCount() {
        return service.getButtonsCount();
    }

    public void loadPaymentMode() {
        // Without a view the previous config, or null before any load, stays in place.
        if(!hasView()) { return; }

        paymentMode = service.requestSummary();
        if(paymentMode == null) {
            paymentMode = SosConfig.defaults();
        }
    }
}
