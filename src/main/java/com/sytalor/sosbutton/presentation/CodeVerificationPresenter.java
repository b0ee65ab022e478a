/*
 * Checks a verification code typed by the user and submits it together with the code stored
 * through setCode. On success the view shows that stored code. On failure the inherited handler
 * reports the error with a message specific to verification.
 */
package com.sytalor.sosbutton.presentation;

import android.text.TextUtils;

import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.core.SosRepository;
import com.sytalor.sosbutton.response.ApiResponse;
import com.sytalor.sosbutton.lifecycle.BasePresenter;
import com.sytalor.sosbutton.view.ShareCodeView;

public class CodeVerificationPresenter extends BasePresenter<ShareCodeView> {
    /**
     * Stored by setCode, sent as the second argument of changeButtonPhoneV2 and shown on success.
     * It stays "" until set.
     */
    private String code = "";

    public CodeVerificationPresenter(SosRepository service) {
        this.service = service;
    }

    private void onCodeVerified(ApiResponse result) throws Exception {
        if (!hasView())
            return;

        service.logEvent("but_phn_ver | suc");

        getView().setLoading(false);
        getView().showShareCode(code);
    }

    private void onCodeError(Throwable e) throws Exception {
        handleErrorWithCode(e, R.string.alert_verification_code_error);
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void submitCode(String verification) {
        if (!hasView())
            return;

        String code = verification;

        // Lowercased and trimmed before the checks, so "  AB12CD " becomes "ab12cd" and passes the
        // six-character minimum.
        code = code.toLowerCase().trim();

        if (TextUtils.isEmpty(code)) {
            getView().showErrorResId(R.string.ALERT_CODE_IS_EMPTY);
            return;
        }

        // Only a minimum length is enforced; longer codes are sent unchanged.
        if (code.length() < 6) {
            getView().showErrorResId(R.string.ALERT_CODE_IS_TOO_SHORT);
            return;
        }

        getView().setLoading(true);

        addDisposable(service.changeButtonPhoneV2(code, this.code, -1)
                .subscribe(b -> onCodeVerified(b), e -> onCodeError(e)));
    }
}
