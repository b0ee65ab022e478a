/*
 * Handles login with a one-time code for a ToggleView. submitCode strips spaces and dashes,
 * rejects an empty code or unaccepted terms, and then calls loginFromCode. On success the toggle
 * is refreshed from the cached account, and a failure goes to handleServerError. handleServerError
 * logs the error and reads error_code and message from an HTTP error body when it can. It maps
 * known codes to string resources, falls back to field errors or a generic description, and ends
 * with a summary log.
 */
package com.sytalor.sosbutton.presentation.sos;

import android.text.TextUtils;

import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.core.SosRepository;
import com.sytalor.sosbutton.data.model.AccountSummary;
import com.sytalor.sosbutton.lifecycle.BasePresenter;
import com.sytalor.sosbutton.response.ApiResponse;
import com.sytalor.sosbutton.utils.FormatUtils;
import com.sytalor.sosbutton.utils.NetworkUtils;
import com.sytalor.sosbutton.utils.ThrowableUtils;
import com.sytalor.sosbutton.view.main.ToggleView;

import org.json.JSONObject;

import retrofit2.HttpException;

public class LoginCodePresenter extends BasePresenter<ToggleView> {
    public LoginCodePresenter(SosRepository service) {
        this.service = service;
    }

    /**
     * Loading is cleared before the account check, so the spinner stops even when no account is
     * cached. The toggle shows unknown without a main device, on when a demo alarm is set or the
     * demo tutorial was shown, and off otherwise.
     */
    private void updateButtonState() {
        if (!hasView()) {
            return;
        }

        getView().setLoading(false);

        AccountSummary device = service.getAccount();
        if (device == null) {
            return;
        }

        final boolean hasDevice = device.hasMainDeviceId();
        final boolean hasAlarm = device.hasDemoAlarmAt();
        final boolean demoTutorialShown = service.isDemoTutorialShown();

        if (!hasDevice) {
            getView().showUnknown();
        }
        else if (hasAlarm || demoTutorialShown) {
            getView().showOn();
        }
        else {
            getView().showOff();
        }
    }

    private void onCodeSent(ApiResponse response) throws Exception {
        if (!hasView()) {
            return;
        }

        service.logEvent("log_cod | suc");

        logEvent("log_cod_suc");

        updateButtonState();
    }

    private void onCodeFailed(Throwable error) throws Exception {
        if (!hasView()) {
            return;
        }

        // Loading is cleared here because handleServerError never touches it.
        getView().setLoading(false);

        handleServerError(error);
    }

    public void submitCode(String code) {
        if (!hasView()) {
            return;
        }

        // Trims, then removes every space and dash; for example " 12-34 56 " becomes "123456".
        final String username = code.trim().replace(" ", "").replace("-", "");
        if (TextUtils.isEmpty(username)) {
            getView().showErrorResId(R.string.text_login_code_empty);
            return;
        }

        // The view's checked state is the terms acceptance; without it no request is sent.
        final boolean hasTerms = getView().isChecked();
        if (!hasTerms) {
            getView().showErrorResId(R.string.alert_notaccepted_terms);
            return;
        }

        getView().setLoading(true);

        logEvent("log_cod_srt");

        service.logEvent("log_cod | srt");

        addDisposable(service.loginFromCode(username)
                .subscribe(this::onCodeSent, this::onCodeFailed));
    }

    @Override
    public void handleServerError(Throwable error) {
        // Both log lines are written even when no view is attached, since the hasView check comes
        // after them.
        service.logEvent("err = " + error.toString());

        String errorDetail = FormatUtils.getPath(error);

        service.logEvent("err = " + error.toString() + " | path = " + (errorDetail != null ? errorDetail : ""));

        if (!hasView()) {
            return;
        }

        JSONObject json = null;
        String code = null;
        String message = null;

        // A non-HTTP error fails the cast, and a missing body or non-JSON text fails the parsing.
        // Each case is caught, leaving code and message null, though a body without error_code can
        // still set message.
        try {
            HttpException httpError = (HttpException) error;
            String stringError = httpError.response().errorBody().string();

            json = new JSONObject(stringError);

            if (json.has("error_code")) {
                // toString makes a numeric and a string code compare alike; 5 and "5" both become
                // "5".
                code = json.get("error_code").toString();
            }

            if (json.has("message")) {
                message = json.get("message").toString();
            }
        }
        catch (Exception ignored) {
            ignored.printStackTrace();
        }

        // Network errors take this branch even when a code was parsed. A server message wins over
        // the generic description.
        if (code == null || NetworkUtils.isNetworkError(error)) {
            getView().showText(message != null ? message : ThrowableUtils.describeThrowable(error));
        }
        else {
            switch (code) {
                case "1":
                    getView().showErrorResId(R.string.text_login_code_expired);
                    break;
                case "5":
                    getView().showErrorResId(R.string.ALERT_SIGNIN_ACCOUNT_DIDNOT_VALIDATE_ERROR);
                    break;
                case "8":
                    getView().showErrorResId(R.string.ALERT_SIGNUP_ACCOUNT_DOESNOT_EXISTS_ERROR);
                    break;
                case "11":
                    getView().showErrorResId(R.string.ALERT_SIGNUP_ACCOUNT_ALREADY_EXISTS_ERROR);
                    break;
                case "12":
                    getView().showErrorResId(R.string.alert_device_is_not_associated_with_account);
                    break;
                case "24":
                    getView().showErrorResId(R.string.payment_method_not_available);
                    break;
                case "25":
                    getView().showErrorResId(R.string.ALERT_PAYMENT_SCRETCH_CODE_ERROR);
                    break;
                case "27":
                case "35":
                    getView().showErrorResId(R.string.ALERT_SHOULD_REFILL_BALANCE_ERROR);
                    break;
                case "41":
                    getView().showErrorResId(R.string.ALERT_PHONE_USED_IN_ANOTHER_ACCOUNT);
                    break;
                case "101":
                    getView().showErrorResId(R.string.ALERT_CANNOT_SET_MAIN_BUTTON_DURING_ALARM);
                    break;
                case "102":
                    getView().showErrorResId(R.string.ALERT_CANNOT_CHANGE_MAIN_BUTTON_DURING_ALARM);
                    break;
                case "103":
                    getView().showErrorResId(R.string.ALERT_IMEI_DOESNOT_EXISTS_ERROR);
                    break;
                case "104":
                    getView().showErrorResId(R.string.ALERT_IMEI_ALREADY_ADDED);
                    break;
                case "135":
                    getView().showErrorResId(R.string.text_login_code_too_many_attemps);
                    break;
                default:
                    // For unmapped codes an errors object is checked, with imei taking precedence
                    // over phone. For example, {"errors":{"phone":...}} shows the invalid-phone
                    // alert.
                    try {
                        if (json != null && json.has("errors")) {
                            // The errors value is re-parsed from its string form; a non-object
                            // value throws and lands in the catch below.
                            final JSONObject errors = new JSONObject(json.get("errors").toString());
                            if (errors.has("imei")) {
                                getView().showErrorResId(R.string.ALERT_IMEI_DOESNOT_EXISTS_ERROR);
                            }
                            else if (errors.has("phone")) {
                                getView().showErrorResId(R.string.ALERT_PHONE_IS_NOT_VALID);
                            }
                            else {
                                getView().showText(ThrowableUtils.describeThrowable(error));
                            }
                        }
                        else {
                            getView().showText(ThrowableUtils.describeThrowable(error));
                        }
                    }
                    catch (Exception ignored) {
                        getView().showText(ThrowableUtils.describeThrowable(error));
                    }
                    break;
            }
        }

        String logString = errorDetail;

        // The summary appends the message or description when no code was read, or the whole JSON
        // body when one was.
        if (code == null) {
            logString += " = " + ((message == null) ? ThrowableUtils.describeThrowable(error) : message);
        }
        else if (json != null) {
            logString += " = " + json.toString();
        }

        service.logEvent("base_err e = " + logString);
    }
}
