/*
 * Shows and changes the account's payment mode. Attaching the view fetches payment settings, after
 * which the mode config is read from the repository. setPaymentMode sends the selected item's id,
 * then re-fetches the account off the main thread and, back on it, clears loading, reloads state
 * and sets the toggle to the value captured when the change started. Both failure paths show the
 * same set-payment-mode alert.
 */
package com.sytalor.sosbutton.presentation;

import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.core.SosRepository;
import com.sytalor.sosbutton.data.model.AccountSummary;
import com.sytalor.sosbutton.data.model.PricingConfig;
import com.sytalor.sosbutton.data.model.SosConfig;
import com.sytalor.sosbutton.response.ApiResponse;
import com.sytalor.sosbutton.response.PaymentModeItem;
import com.sytalor.sosbutton.lifecycle.BasePresenter;
import com.sytalor.sosbutton.view.ItemStatusView;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class PaymentModePresenter extends BasePresenter<ItemStatusView> {
    /**
     * Once loadPaymentMode has run, never null: it holds the repository's summary or, when that is
     * null, SosConfig.defaults().
     */
    private SosConfig paymentMode;

    public PaymentModePresenter(SosRepository api) {
        this.service = api;
    }

    private void reloadPaymentMode(boolean isChecked) {
        addDisposable(service.requestAccountFromApi()
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(resp -> onPaymentModeReloaded(isChecked, resp),
                this::handleError)
        );
    }

    private void onSettingsLoaded(PricingConfig settingsModel) throws Exception {
        // The settings model is not used; its arrival only triggers reading the mode config.
        loadPaymentMode();
    }

    private void onPaymentModeReloaded(boolean isChecked, ApiResponse response) throws Exception {
        if(!hasView()) { return; }

        getView().setLoading(false);
        loadState();
        showPaymentMode(isChecked);
    }

    private void handleError(Throwable e) throws Exception {
        handleErrorWithCode(e, R.string.ALERT_SET_PAYMENT_MODE_ERROR);
    }

    private void onSetModeSuccess(PaymentModeItem item, boolean isChecked, ApiResponse response) throws Exception {
        service.logEvent("set_pay_mod | suc = " +
            item.id + " | " + isChecked);
        logEvent("set_pay_mod_suc");

        reloadPaymentMode(isChecked);
    }

    private void handleSetModeError(Throwable e) throws Exception {
        handleErrorWithCode(e, R.string.ALERT_SET_PAYMENT_MODE_ERROR);
    }

    @Override protected void setState(AccountSummary state) {
        super.setState(state);

        // Mode is re-read here so showItemStatus gets it together with the new state.
        loadPaymentMode();
        getView().showItemStatus(state, paymentMode);
    }

    public void attachView(ItemStatusView view) {
        super.attach(view);
        loadSettings();
    }

    void loadSettings() {
        if (!hasView()) { return; }

        // Settings errors are ignored, so paymentMode stays as it was.
        addDisposable(service.getPaymentSettings()
            .subscribe(this::onSettingsLoaded, (e) -> {})
        );
    }

    public void showPaymentMode(boolean isChecked) {
        getView().setChecked(isChecked);
    }

    public void loadPaymentMode() {
        paymentMode = service.requestSummary();
        if(paymentMode == null) {
            paymentMode = SosConfig.defaults();
        }
    }

    public void setPaymentMode(PaymentModeItem item) {
        if(!hasView()) { return; }

        getView().setLoading(true);
        // Captured before the request so the success log and the final setChecked use the value
        // selected when the change began.
        boolean isChecked = item.selected;

            service.logEvent("set_pay_mod | srt = " +
                item.id + " | " + isChecked);
            logEvent("set_pay_mod_srt");

            addDisposable(service.setPaymentMode(item.id)
                .subscribe(resp -> onSetModeSuccess(item, isChecked, resp),
                    this::handleSetModeError)
            );
    }
}
