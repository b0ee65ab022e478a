/*
 * Handles phone number entry and the screen choice after login for a MessageView. submitPhone
 * normalises the number to a 12-digit form starting with 380, validates it and requests a code. On
 * success the number is saved as pending verification data and the view opens verification.
 * loadSavedPhone and canProceed read that saved state back, and updateButtonState picks the next
 * screen from the cached account.
 */
package com.sytalor.sosbutton.presentation.sos;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.core.SosRepository;
import com.sytalor.sosbutton.data.model.AccountSummary;
import com.sytalor.sosbutton.lifecycle.BasePresenter;
import com.sytalor.sosbutton.response.ApiResponse;
import com.sytalor.sosbutton.view.main.MessageView;

import org.json.JSONObject;

public class PhonePresenter extends BasePresenter<MessageView> {
    public PhonePresenter(SosRepository service) {
        this.service = service;
    }

    /**
     * The phone is saved before any view update. A non-empty response message is copied to the
     * clipboard and shown as a toast. A clipboard failure is only printed and does not stop
     * openVerification.
     */
    private void onPhoneSent(String username, ApiResponse response) throws Exception {
        if (!hasView()) {
            return;
        }

        savePhone(username);

        service.logEvent("log_phn | suc");

        logEvent("log_phn_scs");

        getView().setLoading(false);

        if (response.message != null && response.message.length() > 0) {
            try {
                ClipboardManager clipboard = (ClipboardManager) service.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("code", response.message);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(service.getContext(), response.message, Toast.LENGTH_SHORT).show();
            }
            catch (Exception error) {
                error.printStackTrace();
            }
        }

        getView().openVerification(username);
    }

    private void onPhoneFailed(Throwable error) throws Exception {
        handleErrorWithCode(error, R.string.alert_wrong_credentials);
    }

    /**
     * The phone is stored as {"phone": number} through setVerifyingCodeData and flagged as verified.
     * Errors are printed and otherwise dropped.
     */
    private void savePhone(String username) {
        try {
            final JSONObject json = new JSONObject();
            json.put("phone", username);
            service.setVerifyingCodeData(json.toString());
            service.setVerifyingCode(true);
        }
        catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Does nothing without a cached account. Otherwise the cases are a missing main device, then a
     * demo alarm or a shown demo tutorial, then neither.
     */
    public void updateButtonState() {
        AccountSummary device = service.getAccount();
        if (device == null) {
            return;
        }

        final boolean hasDevice = device.hasMainDeviceId();
        final boolean hasAlarm = device.hasDemoAlarmAt();
        final boolean demoTutorialShown = service.isDemoTutorialShown();

        if (!hasDevice) {
            getView().openCreateButton();
        }
        else if (hasAlarm || demoTutorialShown) {
            getView().openMain();
        }
        else {
            getView().openDemoSos();
        }
    }

    /**
     * True after savePhone has flagged a verification as pending, until clearSession resets it.
     */
    public boolean canProceed() {
        return service.isVerifyingCode();
    }

    public void submitPhone(String username) {
        if (!hasView()) {
            return;
        }

        if (TextUtils.isEmpty(username)) {
            getView().showErrorResId(R.string.ALERT_PHONE_IS_EMPTY);
            return;
        }

        // Lowercased, trimmed and stripped of plus signs; for example "+380XXXXXXXXX" loses its
        // leading plus.
        username = username.toLowerCase()
                .trim()
                .replaceAll("/(^\\s+|\\s+$)/g", "")
                .replace("+", "");

        // Complete local numbers to the full 380XXXXXXXXX form
        if (username.length() == 9) {
            username = "380" + username;
        }

        // The checks run in sequence. A 9-digit input is already 12 digits after the first, so
        // only a 10-digit input such as "0XXXXXXXXX" gets "38" here.
        if (username.length() == 10) {
            username = "38" + username;
        }

        // Anything else, such as 11 digits or any letter, is rejected here.
        if (!username.matches("^380\\d{9}$")) {
            getView().showErrorResId(R.string.ALERT_PHONE_IS_NOT_VALID);
            return;
        }

        getView().setLoading(true);

        logEvent("log_phn_srt");

        service.logEvent("log_phn | srt");

        // An effectively final copy is required for the lambda because username was reassigned
        // above.
        final String number = username;

        addDisposable(service.generateCode(username)
                .subscribe(it -> onPhoneSent(number, it), this::onPhoneFailed));
    }

    /**
     * Returns null when nothing is stored or the data lacks phone; exceptions are printed, not
     * thrown.
     */
    public String loadSavedPhone() {
        try {
            final String token = service.getVerifyingCodeData();
            final JSONObject json = new JSONObject(token);
            return json.getString("phone");
        }
        catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return null;
    }
}
