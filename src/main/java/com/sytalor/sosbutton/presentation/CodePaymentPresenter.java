/*
 * Redeems a typed payment code: submitCode normalizes and checks the code, then submits it. On
 * success it logs the purchase and fetches the account again, and when that arrives it reloads
 * state, ends loading and shows the details.
 */
package com.sytalor.sosbutton.presentation;

import android.text.TextUtils;

import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.core.SosRepository;
import com.sytalor.sosbutton.data.model.AccountSummary;
import com.sytalor.sosbutton.response.ApiResponse;
import com.sytalor.sosbutton.lifecycle.BasePresenter;
import com.sytalor.sosbutton.view.ItemToggleView;

public class CodePaymentPresenter extends BasePresenter<ItemToggleView> {

    public CodePaymentPresenter(SosRepository api) {
        this.service = api;
    }

    private void fetchCodeStatus() {
        addDisposable(service.requestAccountFromApi()
            .subscribe(this::onCodeStatusLoaded, this::handleError)
        );
    }

    private void onCodeStatusLoaded(ApiResponse response) throws Exception {
        if(!hasView()) { return; }
        loadState();

        getView().setLoading(false);
        getView().showDetails();
    }

    private void handleError(Throwable e) throws Exception {
        handleErrorWithCode(e, -1);
    }

    private void onCodePaid(ApiResponse response) throws Exception {
        if(!hasView()) { return; }
        // Mode defaults to "unknown" when no state is loaded.
        String mode = (getState() != null) ?
                getState().mode : "unknown";

        service.logEvent("pay_cod | suc");
        logEvent("purchase_code");
        logTrackedEvent("0", "card", mode);

        // Loading started in submitCode stays on through this second request and is cleared in
        // onCodeStatusLoaded.
        fetchCodeStatus();
    }

    private void handleCodeError(Throwable e) throws Exception {
        handleErrorWithCode(e, -1);
    }

    @Override protected void setState(AccountSummary state) {
        super.setState(state);
        getView().showToggleItem(state);
    }

    public void submitCode(String code){
        if(!hasView()) { return; }
        // code must not be null. Example: "  AbC1 " becomes "abc1"; an all-space entry trims to
        // empty and is rejected before any request is made.
        code = code.toLowerCase();
        code = code.trim();

        if (TextUtils.isEmpty(code)){
            getView().showErrorResId(R.string
                                                        .ALERT_SCRETCH_CODE_IS_EMPTY);
            return;
        }

        getView().setLoading(true);

        addDisposable(service.submitPayCode(code)
            .subscribe(this::onCodePaid, this::handleCodeError)
        );
    }
}
