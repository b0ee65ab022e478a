/*
 * Checks a verification code against the phone given through setPhone. submitVerificationCode
 * rejects empty or short codes and then sends the code with the phone. On success the pending
 * verification state is cleared and the view is asked to refresh its items.
 */
package com.sytalor.sosbutton.presentation.sos;

import android.text.TextUtils;

import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.core.SosRepository;
import com.sytalor.sosbutton.lifecycle.BasePresenter;
import com.sytalor.sosbutton.response.ApiResponse;
import com.sytalor.sosbutton.view.main.RefreshView;

public class VerificationPresenter extends BasePresenter<RefreshView> {
    /**
     * Starts empty, so sendCodeCheckRequest receives "" until setPhone is called.
     */
    private String phone = "";

    public VerificationPresenter(SosRepository service) {
        this.service = service;
    }

    private void onVerified(ApiResponse response) throws Exception {
        if (!hasView()) {
            return;
        }

        // Clearing comes first, so canProceed on the phone screen already returns false when the
        // view refreshes.
        clearSession();

        service.logEvent("log_phn_ver | suc");

        logEvent("log_phn_ver_suc");

        getView().setLoading(false);

        getView().refreshItems();
    }

    private void onVerifyFailed(Throwable error) throws Exception {
        handleErrorWithCode(error, R.string.alert_verification_code_error);
    }

    public void clearSession() {
        // Undoes what savePhone stored: the flag goes false and the data becomes null.
        service.setVerifyingCode(false);
        service.setVerifyingCodeData(null);
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void submitVerificationCode(String code) {
        if (!hasView()) {
            return;
        }

        code = code.toLowerCase().trim();
        if (TextUtils.isEmpty(code)) {
            getView().showErrorResId(R.string.ALERT_CODE_IS_EMPTY);
            return;
        }

        // Checked after lowercasing and trimming; for example " 12345 " is five characters and is
        // rejected.
        if (code.length() < 6) {
            getView().showErrorResId(R.string.ALERT_CODE_IS_TOO_SHORT);
            return;
        }

        getView().setLoading(true);

        logEvent("log_phn_ver_str");

        service.logEvent("log_phn_ver | srt");

        addDisposable(service.sendCodeCheckRequest(code, phone)
                .subscribe(this::onVerified, this::onVerifyFailed));
    }
}
