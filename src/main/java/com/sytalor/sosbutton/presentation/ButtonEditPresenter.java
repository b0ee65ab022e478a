/*
 * Validates the form for one button and sends it to the repository as a registration, an edit or a
 * removal, then passes an int action code along the success callbacks until it reaches the view.
 * The codes are 1 after a registration, 0 after an edit and 2 after a deletion, and onSaveResult
 * uses the code to choose between showActions and hideActions. bind must run before save or
 * delete, because it sets buttonId and keepAvatar, and setState then resolves button from
 * buttonId. The bitmap passed to setAvatar decides whether a save goes through uploadAvatar, and
 * it is cleared when the chain finishes.
 */
package com.sytalor.sosbutton.presentation;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.core.SosRepository;
import com.sytalor.sosbutton.data.model.AccountSummary;
import com.sytalor.sosbutton.data.model.Device;
import com.sytalor.sosbutton.data.model.DeviceView;
import com.sytalor.sosbutton.response.ApiResponse;
import com.sytalor.sosbutton.lifecycle.BasePresenter;
import com.sytalor.sosbutton.view.ItemActionsView;

import java.io.File;

/**
 * Adds, edits or deletes one button. After a save the chain runs: optional avatar upload, then
 * requestAccountFromApi, then loadButtons, then onSaveResult.
 */
public class ButtonEditPresenter extends BasePresenter<ItemActionsView> {
    private DeviceView button;
    /**
     * Set through setAvatar. A non-null value satisfies the photo check in save and sends a
     * successful save through uploadAvatar.
     */
    private Bitmap avatar;

    /**
     * -1 leaves button null, so save takes the registerButton path for a new button.
     */
    private int buttonId = -1;
    /**
     * Set by bind. When true, isVirtual reports true whatever the loaded button says, so save
     * skips the IMEI check and registers a new button as virtual.
     */
    private boolean keepAvatar;

    public ButtonEditPresenter(SosRepository service) {
        this.service = service;
    }

    /**
     * Last step of each successful chain. Clearing avatar stops a later save without a new photo
     * from uploading again, and loading, turned on by save or delete, is turned off here.
     */
    private void onSaveResult(int action) {
        if (!hasView())
            return;

        setAvatar(null);

        getView().setLoading(false);

        // action 2 follows a deletion
        if (action == 2) {
            getView().showActions();
        } else {
            getView().hideActions();
        }
    }

    private void refreshAfterSave(int action) {
        // Reloads the button list in the repository before the result is reported. On a failure
        // the error goes to onUserError and onSaveResult is not reached.
        addDisposable(service.loadButtons()
                .subscribe(b -> onUserLoaded(action, b), e -> onUserError(e)));
    }

    private void fetchSettings(int action) {
        // Refreshes the account and, on success, continues to refreshAfterSave with the same
        // action code.
        addDisposable(service.requestAccountFromApi()
                .subscribe(b -> onSettingsLoaded(action, b), e -> onSettingsError(e)));
    }

    private void onAddSuccess(ApiResponse result) throws Exception {
        if (!hasView())
            return;

        service.logEvent("but_add | suc");

        // With no pending avatar the upload is skipped. Otherwise the id of the Device in the
        // response payload becomes the upload target, and 1 marks a registration.
        if (avatar == null) {
            fetchSettings(1);
        }
        else {
            uploadAvatar(((Device) result.payload).getId(), 1);
        }
    }

    private void onAddError(Throwable e) throws Exception {
        handleErrorWithCode(e, -1);
    }

    private void onEditSuccess(ApiResponse result) throws Exception {
        if (!hasView())
            return;

        // When the inherited showBalanceError returns true, the chain stops here with no logging,
        // upload or refresh.
        if (showBalanceError(result))
            return;

        service.logEvent("but_edt | suc");

        if (avatar == null) {
            fetchSettings(0);
        }
        else {
            // Same branching as onAddSuccess, with 0 marking an edit.
            uploadAvatar(((Device) result.payload).getId(), 0);
        }
    }

    private void onEditError(Throwable e) throws Exception {
        handleErrorWithCode(e, -1);
    }

    private void onDeleteSuccess(ApiResponse result) throws Exception {
        // A deletion refreshes neither the account nor the button list and goes straight to
        // onSaveResult.
        service.logEvent("but_del | suc");
        logEvent("but_del_suc");

        onSaveResult(2);
    }

    private void onDeleteError(Throwable e) throws Exception {
        handleErrorWithCode(e, -1);
    }

    private void onUserLoaded(int action, ApiResponse result) throws Exception {
        if (!hasView())
            return;

        onSaveResult(action);
    }

    private void onUserError(Throwable e) throws Exception {
        handleErrorWithCode(e, -1);
    }

    private void onSettingsLoaded(int action, ApiResponse result) throws Exception {
        if (!hasView())
            return;

        refreshAfterSave(action);
    }

    private void onSettingsError(Throwable e) throws Exception {
        handleErrorWithCode(e, -1);
    }

    private void onAvatarUploaded(int action, ApiResponse result) throws Exception {
        if (!hasView())
            return;

        service.logEvent("but_upl_pht | suc");

        fetchSettings(action);
    }

    private void onUploadError(Throwable e) throws Exception {
        handleErrorWithCode(e, -1);
    }

    private void loadButton() {
        // -1 means bind chose no button, so button keeps its current value, which is null unless
        // set before.
        if (buttonId == -1)
            return;

        button = service.getButton(buttonId);
    }

    @Override
    protected void setState(AccountSummary state) {
        super.setState(state);
        loadButton();
        getView().showActionRoute(state, button);
    }

    /**
     * buttonIndex is the id later passed to getButton, editButton and removeButton. Both fields
     * are assigned before attach(view).
     */
    public void bind(ItemActionsView view, int buttonIndex, boolean keepAvatar) {
        this.buttonId = buttonIndex;
        this.keepAvatar = keepAvatar;

        attach(view);
    }

    public void save(String name, String imei, String address, String phone) {
        if (!hasView())
            return;

        name = name.trim();
        address = address.trim();
        // Only phone is lowercased. name and address are only trimmed.
        phone = phone.toLowerCase().trim();

        // This local hides the field and holds isVirtual(), so a button already marked virtual
        // also counts. A virtual button needs no IMEI.
        boolean keepAvatar = isVirtual();
        if (!keepAvatar) {
            imei = imei.toLowerCase().trim();

            if (TextUtils.isEmpty(imei)) {
                getView().showErrorResId(R.string.ALERT_BUTTON_IMEI_IS_EMPTY);
                return;
            }
        }

        // A photo is required: either the existing button already has a photoUrl or a new avatar
        // is pending.
        if ((button == null || button.photoUrl == null) && avatar == null) {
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

        // Plus signs are removed before the length checks, so "+380501234567" becomes
        // "380501234567".
        phone = phone.replaceAll("/(^\\s+|\\s+$)/g", "")
                .replace("+", "");

        // Worked cases: 501234567 (9 digits) becomes 380501234567. 0501234567 (10 digits) skips
        // this step and the next one makes it 380501234567. A 9-digit number is already 12 digits
        // long by the next check, so it gets only one prefix.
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

        // Loading is turned off again in onSaveResult, or in uploadAvatar when no file is found.
        getView().setLoading(true);

        // An existing button goes through editButton with its id and virtType, and its result is
        // handled by onEditSuccess.
        if (button != null) {
            service.logEvent("but_edt | srt");
            logEvent("but_edt_srt");

            // The validated imei is not sent on an edit; null takes its place. virtType is taken
            // from the stored button.
            addDisposable(service.editButton(buttonId, name, null, phone, address, button.virtType)
                    .subscribe(this::onEditSuccess, e -> onEditError(e)));
        }
        else {
            service.logEvent("but_add | srt");
            logEvent("but_add_srt");

            // For a new button, button is null, so the type comes only from the keepAvatar flag
            // given to bind.
            addDisposable(service.registerButton(name, imei, phone, address, keepAvatar ? "virtual" : "physical")
                    .subscribe(this::onAddSuccess, e -> onAddError(e)));
        }
    }

    public void delete() {
        // With no loaded button there is nothing to remove, and loading is never turned on.
        if (button == null) {
            return;
        }

        getView().setLoading(true);

        service.logEvent("but_del | srt");
        logEvent("but_del_srt");

        addDisposable(service.removeButton(buttonId)
                .subscribe(this::onDeleteSuccess, e -> onDeleteError(e)));
    }

    public Bitmap getAvatar() {
        return avatar;
    }

    public DeviceView getButton() {
        return button;
    }

    public String getRegistrationNumber() {
        // Returns "" rather than null when there is no button or no displayName.
        return button != null && button.displayName != null ? button.displayName : "";
    }

    public String getName() {
        return button != null && button.name != null ? button.name : "";
    }

    /**
     * With no button, every form counts as changed. Stored null or empty values compare as "", so
     * a null stored name against a form value of "  " counts as unchanged. A pending avatar alone
     * counts as a change, and phone is not compared.
     */
    public boolean isChanged(String name, String address) {
        if (button == null) {
            return true;
        }

        name = name.trim();
        address = address.trim();

        String buttonName = button.name != null && button.name.length() > 0
                ? button.name
                : "";

        String buttonAddress = button.additionalInfo != null && button.additionalInfo.length() > 0
                ? button.additionalInfo
                : "";

        boolean changed = !name.equals(buttonName);
        changed = !address.equals(buttonAddress) || changed;
        return changed || avatar != null;
    }

    public boolean isVirtual() {
        // True when bind set keepAvatar, or when the loaded button has isVirtual set.
        return keepAvatar || (button != null && button.isVirtual);
    }

    /**
     * The upload path is read from service.getCroppedPhotoPath(). A missing file stops with an
     * error. If that throws, path stays null and the method stops with loading turned off.
     */
    public void uploadAvatar(int deviceId, int action) {
        String path = null;

        try {
            path = service.getCroppedPhotoPath();

            File file = new File(path);
            if (!file.exists()) {
                getView().setLoading(false);
                getView().showErrorResId(R.string.ALERT_SAVE_USER_DATA_ERROR);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (path == null) {
            getView().setLoading(false);
            return;
        }

        service.logEvent("but_upl_pht | srt");

        // deviceId comes from the saved Device. action is passed on to onAvatarUploaded, which
        // continues with fetchSettings.
        addDisposable(service.submitMedia(path, deviceId)
                .subscribe(b -> onAvatarUploaded(action, b), e -> onUploadError(e)));
    }

    public void setAvatar(Bitmap avatar) {
        this.avatar = avatar;
    }

    public void setAutoSave(boolean autoSave) {
        // Passes the flag straight to the repository's setReady.
        service.setReady(autoSave);
    }
}
