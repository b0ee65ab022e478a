/*
 * Drives a card-payment screen: submitCardPayment shows loading, requests a plan from the
 * repository and displays its HTML content, while startListening subscribes to the repository's
 * event stream and turns payment notifications into view updates. reportCardPayment records a
 * completed card purchase in three event logs.
 */
package com.sytalor.sosbutton.presentation;

import com.sytalor.sosbutton.core.SosRepository;
import com.sytalor.sosbutton.data.model.AccountSummary;
import com.sytalor.sosbutton.response.HtmlResponse;
import com.sytalor.sosbutton.lifecycle.BasePresenter;
import com.sytalor.sosbutton.view.ActionView;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class CardPaymentPresenter extends BasePresenter<ActionView> {

    public CardPaymentPresenter(SosRepository api) {
        this.service = api;
    }

    private void handleCardPaymentResult(HtmlResponse result) throws Exception {
        if(!hasView()) { return; }
        service.logEvent("pay_car_loa_frm | suc");

        getView().setLoading(false);
        // A null result or one without HTML only ends loading; nothing is shown.
        if(result != null && result.htmlContent != null) {
            getView().showPrimary(result.htmlContent);
        }
    }

    private void handleError(Throwable e) throws Exception {
        handleErrorWithCode(e, -1);
    }

    /**
     * Events not listed here are ignored; each listed failure code is passed to the view unchanged
     * as its error key.
     */
    private void handleNotification(String event) throws Exception {
        switch (event) {
            // The one success code clears the view's selection.
            case "NOTIFICATION_PCVS_OK":
                if(!hasView()) { return; }
                getView().clearSelection();
                break;
            case "NOTIFICATION_RPF_TRNS_PROC":
            case "NOTIFICATION_RPF_EXC_WTH_FRQ":
            case "NOTIFICATION_RPF_INS_FNDS":
            case "NOTIFICATION_RPF_INV_CRD":
            case "NOTIFICATION_RPF_DCL_CRD_ISS":
            case "NOTIFICATION_RPF_EXP_CRD":
            case "NOTIFICATION_RPF_RST_CRD":
            case "NOTIFICATION_RPF_THR_DS_FL":
            case "NOTIFICATION_RPF_OTHER":
            case "NOTIFICATION_PCVS_EXC_WTH_FRQ":
            case "NOTIFICATION_PCVS_INS_FNDS":
            case "NOTIFICATION_PCVS_INV_CRD":
            case "NOTIFICATION_PCVS_DCL_CRD_ISS":
            case "NOTIFICATION_PCVS_EXP_CRD":
            case "NOTIFICATION_PCVS_RST_CRD":
            case "NOTIFICATION_PCVS_THR_DS_FL":
            case "NOTIFICATION_PCVS_TRNS_PROC":
            case "NOTIFICATION_PCVS_OTHER":
                if(!hasView()) { return; }
                getView().showPaymentError(event);
                break;
        }
    }

    @Override protected void setState(AccountSummary state) {
        super.setState(state);

        getView().showActionItem(state);
    }

    @Override protected void startListening() {
        subscribeAccountEvents();
    }

    public void reportCardPayment() {
        // Falls back to "unknown" when no account state is loaded, so the tracked event always
        // gets a mode.
        String mode = (getState() != null) ?
                    getState().mode : "unknown";

        service.logEvent("pay_car | suc");
        logEvent("purchase_card");
        logTrackedEvent("0", "card", mode);
    }

    public void submitCardPayment() {
        if(!hasView()) { return; }
        getView().setLoading(true);

        // Loading is cleared in handleCardPaymentResult; failures go to handleErrorWithCode with
        // -1, where some other presenters pass a string resource.
        addDisposable(service.requestPlan()
            .subscribe(this::handleCardPaymentResult, this::handleError)
        );
    }

    @Override
    public void subscribeAccountEvents() {
        // Read into a local so the null check and the subscribe use the same reference; with no
        // repository nothing subscribes.
        SosRepository api = this.service;
        //noinspection ConstantConditions
        if(api == null) { return; }

        // Read on an io thread and delivered on the main thread so handleNotification can touch
        // the view; an error ends the subscription silently.
        addDisposable(api.getEvents()
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::handleNotification, (e) -> {})
        );
    }
}
