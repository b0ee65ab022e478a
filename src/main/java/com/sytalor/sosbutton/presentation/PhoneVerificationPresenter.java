/*
 * Normalises a phone number with the same steps as ButtonEditPresenter.save. A number equal to the
 * account's phone is handed straight back to the view. Any other number is sent through
 * changeButtonPhone, and on success the verification step opens with the normalised number.
 */
package com.sytalor.sosbutton.presentation;

import android.text.TextUtils;

import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.core.SosRepository;
import com.sytalor.sosbutton.data.model.AccountSummary;
import com.sytalor.sosbutton.response.ApiResponse;
import com.sytalor.sosbutton.lifecycle.BasePresenter;
import com.sytalor.sosbutton.view.ShareLinkView;

public class PhoneVerificationPresenter extends BasePresenter<ShareLinkView> {

    public PhoneVerificationPresenter(SosRepository service) {
        this.service = service;
    }

    private void onPhoneSaved(String phone, ApiResponse result) throws Exception {
        if (!hasView())
            return;

        service.logEvent("but_phn_snd | suc");

        getView().setLoading(false);
        getView().openVerification(phone);
    }

    public void submitPhone(String number) {
        if (!hasView())
            return;

        String phone = number;

        // This check runs on the raw input. A string of spaces passes it, trims to "" and is then
        // rejected by the pattern.
        if (TextUtils.isEmpty(phone)) {
            getView().showErrorResId(R.string.ALERT_PHONE_IS_EMPTY);
            return;
        }

        // "+380501234567" becomes "380501234567" here, and the length rules below add 380 or 38 to
        // shorter numbers.
        phone = phone.toLowerCase().trim()
                .replaceAll("/(^\\s+|\\s+$)/g", "")
                .replace("+", "");

        if (phone.length() == 9) {
            phone = "380" + phone;
        }

        if (phone.length() == 10) {
            phone = "38" + phone;
        }

        if (!phone.matches("^380\\d{9}$")) { // country code 380 plus nine digits
            getView().showErrorResId(R.string.ALERT_PHONE_IS_NOT_VALID);
            return;
        }

        AccountSummary summary = getState();
        // If the number already matches the account, it is handed back without a request.
        if (summary != null && summary.phone != null && summary.phone.equals(phone)) {
            getView().onPhoneVerified(phone);
            return;
        }

        getView().setLoading(true);

        // phone is reassigned above, so the lambda needs this effectively final copy.
        String finalPhone = phone;
        addDisposable(service.changeButtonPhone(phone, -1)
                .subscribe(b -> onPhoneSaved(finalPhone, b), this::onError));
    }
}
