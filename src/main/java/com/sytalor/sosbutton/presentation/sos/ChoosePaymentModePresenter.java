/*
 * Shows the payment configuration and applies a promo code that sets the payment mode. attachView
 * first shows the cached summary, then loads the pricing settings and shows the summary again once
 * they arrive. applyPromo sends the promo; on success the account is reloaded from the API, and
 * refreshPaymentMode then picks the view state from the cached account. Both request errors show
 * the payment-mode error text.
 */
package com.sytalor.sosbutton.presentation.sos;

import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.core.SosRepository;
import com.sytalor.sosbutton.data.model.AccountSummary;
import com.sytalor.sosbutton.data.model.PricingConfig;
import com.sytalor.sosbutton.data.model.SosConfig;
import com.sytalor.sosbutton.response.ApiResponse;
import com.sytalor.sosbutton.lifecycle.BasePresenter;
import com.sytalor.sosbutton.view.main.StatusView;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class ChoosePaymentModePresenter extends BasePresenter<StatusView> {

    public ChoosePaymentModePresenter(SosRepository service) {
        this.service = service;
    }

    private void subscribePaymentMode() {
        // The request runs on the io scheduler and the result is delivered on the Android main
        // thread, so refreshPaymentMode updates the view on the main thread.
        addDisposable(service.requestAccountFromApi()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> onPaymentModeLoaded(response), error -> onPaymentModeError(error)));
    }

    private void onPaymentModeLoaded(ApiResponse response) throws Exception {
        refreshPaymentMode();
    }

    private void onPaymentModeError(Throwable error) throws Exception {
        handleErrorWithCode(error, R.string.ALERT_SET_PAYMENT_MODE_ERROR);
    }

    private void onPaymentModeSet(ApiResponse response) throws Exception {
        subscribePaymentMode();
    }

    private void onSaveError(Throwable error) throws Exception {
        handleErrorWithCode(error, R.string.ALERT_SET_PAYMENT_MODE_ERROR);
    }

    private void onPricingLoaded(PricingConfig pricing) throws Exception {
        // The pricing value itself is not used; it only triggers showPaymentMethod to re-read the
        // summary.
        showPaymentMethod();
    }

    /**
     * The summary is shown at once from what the repository holds, and shown again once
     * loadPricing succeeds.
     */
    public void attachView(StatusView view) {
        super.attach(view);
        showPaymentMethod();
        loadPricing();
    }

    /**
     * Branch order matters. With no mode set, nothing more is shown; with no main device, the view
     * shows offline. Demo or demoTutorialShown shows loading; anything else shows empty.
     * With no account, the method returns before touching the view.
     */
    public void refreshPaymentMode() {
        loadState();
        AccountSummary account = service.getAccount();
        if (account == null)
            return;
        // The spinner is turned off before the mode check, so it also stops when no mode is set
        // yet.
        getView().setLoading(false);
        boolean bModeSet = account.hasMode();
        boolean bMainButtonSet = account.hasMainDeviceId();
        boolean bDemoMode = account.hasDemoAlarmAt();
        boolean demoTutorialShown = service.isDemoTutorialShown();
        if (!bModeSet)
            return;
        if (!bMainButtonSet)
            getView().showOffline();
        else if (bDemoMode || demoTutorialShown)
            getView().showLoading();
        else
            getView().showEmpty();
    }

    public void showPaymentMethod() {
        if (!hasView())
            return;
        // A null summary falls back to SosConfig.defaults(), so showStatus never gets null from
        // here.
        SosConfig config = service.requestSummary();
        if (config == null)
            config = SosConfig.defaults();
        getView().showStatus(config);
    }

    public void applyPromo(String promo) {
        if (!hasView())
            return;
        getView().setLoading(true);
        addDisposable(service.setPaymentMode(promo)
                .subscribe(response -> onPaymentModeSet(response), error -> onSaveError(error)));
    }

    void loadPricing() {
        if (!hasView())
            return;
        // Pricing errors are swallowed, so the view keeps the summary shown in attachView.
        addDisposable(service.getPaymentSettings()
                .subscribe((pricing) -> {
                    onPricingLoaded(pricing);
                }, (throwable) -> {
                }));
    }
}
