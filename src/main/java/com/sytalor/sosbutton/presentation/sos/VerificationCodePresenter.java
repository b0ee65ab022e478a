/*
 * Checks the phone verification code and sends it with the stored verificationId. On success the
 * saved phone data and the verifying flag from PhoneNumberPresenter are cleared, and the view gets
 * the verificationId.
 */
package com.sytalor.sosbutton.presentation.sos;

import android.text.TextUtils;

import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.core.SosRepository;
import com.sytalor.sosbutton.response.ApiResponse;
import com.sytalor.sosbutton.lifecycle.BasePresenter;
import com.sytalor.sosbutton.view.main.CodeView;

public class VerificationCodePresenter extends BasePresenter<CodeView> {

    /**
     * Stays empty until setVerificationId is called, and an empty id is sent as it is.
     */
    private String verificationId = "";

    public VerificationCodePresenter(SosRepository service) {
        this.service = service;
    }

    private void onCodeVerified(ApiResponse response) throws Exception {
        if (!hasView())
            return;
        // After this, PhoneNumberPresenter.hasSavedPhone returns false, so the phone step is not
        // resumed.
        clearVerification();
        service.logEvent("add_but_phn_ver | suc");
        logEvent("add_but_phn_ver_suc");
        getView().setLoading(false);
        getView().showCode(verificationId);
    }

    private void onCodeFailed(Throwable error) throws Exception {
        handleErrorWithCode(error, R.string.alert_verification_code_error);
    }

    public void clearVerification() {
        service.setVerifyingButtonPhoneCode(false);
        service.setVerifyingCodeData(null);
    }

    public void setVerificationId(String verificationId) {
        this.verificationId = verificationId;
    }

    public void submitCode(String code) {
        if (!hasView())
            return;
        // A null code throws NullPointerException here, before the empty check.
        code = code.toLowerCase().trim();
        if (TextUtils.isEmpty(code)) {
            getView().showErrorResId(R.string.ALERT_CODE_IS_EMPTY);
            return;
        }
        // Example: "12345" is rejected as too short. Six or more characters pass, with no upper
        // limit and no digit check.
        if (code.length() < 6) {
            getView().showErrorResId(R.string.ALERT_CODE_IS_TOO_SHORT);
            return;
        }
        getView().setLoading(true);
        service.logEvent("add_but_phn_ver | srt = ");
        logEvent("add_but_phn_ver_srt");
        // -1 is passed as the id, as in PhoneNumberPresenter.submitPhone.
        addDisposable(service.changeButtonPhoneV2(code, verificationId, -1)
                .subscribe(response -> onCodeVerified(response), error -> onCodeFailed(error)));
    }
}
