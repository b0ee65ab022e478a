/*
 * Takes the phone number for a button, checks and normalizes it, and asks the repository to send
 * it for verification. On success the number is saved as JSON under "phone" and the verifying flag
 * is set, so hasSavedPhone and getSavedPhone can resume the step later. Then the view opens
 * verification. A number equal to the one already in state skips the request.
 */
package com.sytalor.sosbutton.presentation.sos;

import android.text.TextUtils;

import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.core.SosRepository;
import com.sytalor.sosbutton.data.model.AccountSummary;
import com.sytalor.sosbutton.response.ApiResponse;
import com.sytalor.sosbutton.lifecycle.BasePresenter;
import com.sytalor.sosbutton.view.main.LinkView;

import org.json.JSONObject;

public class PhoneNumberPresenter extends BasePresenter<LinkView> {

    public PhoneNumberPresenter(SosRepository service) {
        this.service = service;
    }

    /**
     * The phone arrives through the lambda, because the response is not read for it.
     */
    private void onPhoneSent(String phone, ApiResponse response) throws Exception {
        if (!hasView())
            return;
        // Saving comes before openVerification, so the next screen can read the number back with
        // getSavedPhone.
        savePhone(phone);
        service.logEvent("add_but_phn | suc");
        logEvent("add_but_phn_suc");
        getView().setLoading(false);
        getView().openVerification(phone);
    }

    /**
     * Any failure is only printed. If setVerifyingCodeData throws, the verifying flag is left
     * unchanged.
     */
    private void savePhone(String phone) {
        try {
            JSONObject object = new JSONObject();
            object.put("phone", phone);
            service.setVerifyingCodeData(object.toString());
            service.setVerifyingButtonPhoneCode(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void submitPhone(String phone) {
        if (!hasView())
            return;
        if (TextUtils.isEmpty(phone)) {
            getView().showErrorResId(R.string.ALERT_PHONE_IS_EMPTY);
            return;
        }
        // Local numbers are completed to the full 380 country format
        phone = phone.toLowerCase().trim().replaceAll("/(^\\s+|\\s+$)/g", "").replace("+", "");
        // Example: "0671234567" has 10 digits, gets "38", and becomes "380671234567". A 9-digit
        // number gets "380" and is then 12 long, so the second check does not fire.
        if (phone.length() == 9)
            phone = "380" + phone;
        if (phone.length() == 10)
            phone = "38" + phone;
        if (!phone.matches("^380\\d{9}$")) {
            getView().showErrorResId(R.string.ALERT_PHONE_IS_NOT_VALID);
            return;
        }
        // Re-entering the phone already in state skips the request and goes back to the calling
        // screen.
        AccountSummary state = getState();
        if ((state != null)) {
            // The check is an exact string match, so it only skips the request when the state
            // phone is stored in the same 380 form.
            String p = state.phone;
            if ((p != null) && p.equals(phone)) {
                getView().onPhoneVerified(phone);
                return;
            }
        }
        getView().setLoading(true);
        service.logEvent("add_but_phn | srt = ");
        logEvent("add_but_phn_srt");
        // phone is reassigned above, so a final copy is needed for the lambda to capture it.
        final String finalPhone = phone;
        // -1 is passed as the id. Errors go to the base class onError, not to a code-specific
        // handler.
        addDisposable(service.changeButtonPhone(finalPhone, -1)
                .subscribe(response -> onPhoneSent(finalPhone, response), this::onError));
    }

    public boolean hasSavedPhone() {
        return service.isVerifyingButtonPhoneCode();
    }

    public String getSavedPhone() {
        String phone = null;
        try {
            String s = service.getVerifyingCodeData();
            JSONObject object = new JSONObject(s);
            phone = object.getString("phone");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return phone;
    }
}
