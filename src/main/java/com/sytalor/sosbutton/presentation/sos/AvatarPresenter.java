/*
 * Collects a new virtual SOS button's name, email, phone and avatar, and runs the chain of
 * requests that creates the button. createUser validates the input, then edits the button from an
 * earlier attempt or registers a new one. Each success hands off to the next step: setMainButton,
 * then uploadAvatar, then an account reload, then a button reload, and finally resetAvatar. Every
 * error in the chain goes to handleErrorWithCode with -1. The avatar bitmap and createdButtonId
 * are the only state kept between calls.
 */
package com.sytalor.sosbutton.presentation.sos;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.core.SosRepository;
import com.sytalor.sosbutton.data.model.AccountSummary;
import com.sytalor.sosbutton.data.model.Device;
import com.sytalor.sosbutton.response.ApiResponse;
import com.sytalor.sosbutton.lifecycle.BasePresenter;
import com.sytalor.sosbutton.view.main.ButtonView;

import java.io.File;

import org.json.JSONObject;

public class AvatarPresenter extends BasePresenter<ButtonView> {

    private Bitmap avatar;
    /**
     * -1 means no button has been created yet. Once a create or edit succeeds it holds the
     * returned Device id, so a retried createUser edits that button instead of registering a
     * second one.
     */
    private int createdButtonId = -1;

    public AvatarPresenter(SosRepository service) {
        this.service = service;
    }

    /**
     * Last step of the creation chain. Clearing the avatar means a later createUser fails the
     * avatar check until setAvatar is called again.
     */
    private void resetAvatar() {
        if (!hasView())
            return;
        setAvatar(null);
        getView().setLoading(false);
        // Re-reads the cached account to decide whether the buttons are enabled or disabled.
        refreshButtons();
    }

    private void subscribeReset() {
        addDisposable(service.loadButtons()
                .subscribe(response -> onResetDone(response), error -> onResetError(error)));
    }

    /**
     * The account reload runs before subscribeReset, so refreshButtons later reads the account the
     * server now reports.
     */
    private void subscribeStatus() {
        addDisposable(service.requestAccountFromApi()
                .subscribe(response -> onStatusLoaded(response), error -> onStatusError(error)));
    }

    /**
     * With no account, the view is left unchanged. Buttons are enabled only in demo mode or once
     * the demo tutorial was shown.
     */
    private void refreshButtons() {
        AccountSummary account = service.getAccount();
        if (account == null)
            return;
        boolean bDemoMode = account.hasDemoAlarmAt();
        boolean demoTutorialShown = service.isDemoTutorialShown();
        if (!(bDemoMode ||demoTutorialShown))
            getView().showDisabled();
         else
            getView().showEnabled();

    }

    private void onEditSuccess(ApiResponse response) throws Exception {
        if (!hasView())
            return;
        service.logEvent("crt_but_edt | suc");
        logEvent("crt_but_edt_suc");
        // The payload is cast to Device, so the create and edit responses must carry a Device; its
        // id is kept for retries and passed on to setMainButton.
        createdButtonId = ((Device) response.payload).getId();
        setMainButton(createdButtonId);
    }

    private void onEditError(Throwable error) throws Exception {
        handleErrorWithCode(error, -1);
    }

    private void onCreateSuccess(ApiResponse response) throws Exception {
        if (!hasView())
            return;
        service.logEvent("crt_but | suc");
        logEvent("crt_but_suc");
        // Same handling as onEditSuccess; only the logged event names differ.
        createdButtonId = ((Device) response.payload).getId();
        setMainButton(createdButtonId);
    }

    private void onCreateError(Throwable error) throws Exception {
        handleErrorWithCode(error, -1);
    }

    private void onResetDone(ApiResponse response) throws Exception {
        if (!hasView())
            return;
        resetAvatar();
    }

    private void onResetError(Throwable error) throws Exception {
        handleErrorWithCode(error, -1);
    }

    /**
     * After the account reload, the button list is loaded before the screen is reset.
     */
    private void onStatusLoaded(ApiResponse response) throws Exception {
        if (!hasView())
            return;
        subscribeReset();
    }

    private void onStatusError(Throwable error) throws Exception {
        handleErrorWithCode(error, -1);
    }

    /**
     * Once the photo is stored, the account is reloaded, starting the tail of the chain.
     */
    private void onPhotoSaved(ApiResponse response) throws Exception {
        if (!hasView())
            return;
        subscribeStatus();
    }

    private void onPhotoSaveError(Throwable error) throws Exception {
        handleErrorWithCode(error, -1);
    }

    /**
     * buttonId is carried through from setMainButton so the upload targets the same record.
     */
    private void onMainButtonSet(int buttonId, ApiResponse response) throws Exception {
        if (!hasView())
            return;
        service.logEvent("crt_but_set_mai | suc");
        logEvent("crt_but_set_mai_suc");
        uploadAvatar(buttonId);
    }

    private void onMainButtonError(Throwable error) throws Exception {
        handleErrorWithCode(error, -1);
    }

    /**
     * The base class stores the account first, and then the view shows it.
     */
    @Override
    protected void setState(AccountSummary account) {
        super.setState(account);
        getView().showButtonInfo(account);
    }

    public void createUser(String name, String email, String phone) {
        if (!hasView())
            return;
        // Email is only trimmed and never checked, so an empty email still passes.
        name = name.trim();
        email = email.trim();
        phone = phone.toLowerCase().trim();
        // Checks run in a fixed order: avatar, then name, then phone, and each shows its own error
        // and stops.
        if (avatar == null) {
            getView().showErrorResId(R.string.TEXTFIELD_BUTTON_USER_AVATAR_IS_EMPTY);
            return;
        }
        if (TextUtils.isEmpty(name)) {
            getView().showErrorResId(R.string.ALERT_FULL_NAME_IS_EMPTY);
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            getView().showErrorResId(R.string.ALERT_PHONE_IS_EMPTY);
            return;
        }
        // Local numbers are completed to the full 380 country format
        phone = phone.toLowerCase().trim().replaceAll("/(^\\s+|\\s+$)/g", "").replace("+", "");
        // Example: "501234567" (9 digits) becomes "380501234567". "0501234567" (10 digits) gets
        // "38" and becomes the same 12 digits. A 9-digit input is already 12 long by the second
        // check, so it is not prefixed twice.
        if (phone.length() == 9)
            phone = "380" + phone;
        if (phone.length() == 10)
            phone = "38" + phone;
        // Only 380 followed by exactly nine digits is accepted; any other length or a non-digit is
        // rejected here.
        if (!phone.matches("^380\\d{9}$")) {
            getView().showErrorResId(R.string.ALERT_PHONE_IS_NOT_VALID);
            return;
        }
        getView().setLoading(true);
        logEvent("crt_but_str");
        service.logEvent("crt_but | srt");
        // A created id from an earlier attempt means the button exists already, so its data is
        // edited rather than registered again.
        if (createdButtonId != -1)
            addDisposable(service.editButton(createdButtonId, name, null, phone, email, "virtual")
                    .subscribe(response -> onEditSuccess(response), error -> onEditError(error)));
        else
            addDisposable(service.registerButton(name, null, phone, email, "virtual")
                    .subscribe(response -> onCreateSuccess(response), error -> onCreateError(error)));
  }

    public Bitmap getAvatar() {
        return avatar;
    }

    public boolean isAccountReady() {
        return service.isVerifyingButtonPhoneCode();
    }

    /**
     * Reads the "phone" key from the JSON that PhoneNumberPresenter.savePhone stores. It returns
     * null when nothing parses or the key is missing, because the exception is only printed.
     */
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

    public void uploadAvatar(int buttonId) {
        String fileName = null;
        try {
            // If the path is null, new File(null) throws NullPointerException. That is caught,
            // fileName stays null, and the check below stops the spinner without an error message.
            fileName = service.getCroppedPhotoPath();
            // A path that points to no file ends the chain here with a save error, before any
            // upload.
            if (!new File(fileName).exists()) {
                getView().setLoading(false);
                getView().showErrorResId(R.string.ALERT_SAVE_USER_DATA_ERROR);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (fileName == null) {
            getView().setLoading(false);
            return;
        }
        // On success, onPhotoSaved reloads the account, then the buttons, and then resets the
        // screen.
        addDisposable(service.submitMedia(fileName, buttonId)
                .subscribe(response -> onPhotoSaved(response), error -> onPhotoSaveError(error)));
    }

    public void setAvatar(Bitmap avatar) {
        this.avatar = avatar;
    }

    /**
     * Success continues the chain with uploadAvatar for the same buttonId.
     */
    public void setMainButton(int buttonId) {
        logEvent("crt_but_set_mai_srt");
        addDisposable(service.setMainButton(buttonId)
                .subscribe(response -> onMainButtonSet(buttonId, response), error -> onMainButtonError(error)));
    }
}
