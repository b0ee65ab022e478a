/*
 * Collects a phone number for the button, either typed by the user or taken from a saved one, and
 * hands it to a separate verification screen. onCreate injects and attaches the presenter, picks
 * add or change wording from the edit-mode extra and may jump straight to verification with a
 * saved phone. openVerification starts AddButtonPhoneVerificationActivity with request code 915,
 * and a successful result for that code goes to onPhoneVerified, which returns the phone to the
 * caller under "phone" and finishes.
 */
package com.sytalor.sosbutton.ui.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import javax.inject.Inject;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.base.BaseActivity;
import com.sytalor.sosbutton.presentation.sos.PhoneNumberPresenter;
import com.sytalor.sosbutton.view.main.LinkView;
import com.sytalor.sosbutton.utils.KeyboardUtils;

public class AddButtonPhoneActivity extends BaseActivity implements LinkView {

    @BindView(R.id.title)
    TextView mTitle;

    @BindView(R.id.phone)
    EditText mPhoneEditText;

    @Inject
    PhoneNumberPresenter presenter;
    /**
     * Guards prefillPhone so a saved phone starts verification at most once per instance.
     */
    private boolean prefilled;
    private boolean editMode;

    private String getPhone() {
        return mPhoneEditText.getText().toString();
    }

    public static Intent createIntent(Context context, boolean editMode) {
        Intent intent = new Intent(context, AddButtonPhoneActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an existing instance of this screen is brought forward
        // with the activities above it removed, instead of a second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("KEY_IS_EDIT_MODE", editMode);
        return intent;
    }

    private void prefillPhone() {
        // The flag is set before the phone is read, so an empty saved value leaves the field blank
        // and is not retried.
        if (!prefilled && presenter.hasSavedPhone()) {
            prefilled = true;
            String phone = presenter.getSavedPhone();
            if (phone != null && phone.length() > 0) {
                mPhoneEditText.setText(phone);
                openVerification(phone);
            }
        }
    }

    @Override
    public void onPhoneVerified(String phone) {
        try {
            setResult(RESULT_OK, new Intent().putExtra("phone", phone));
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.send)
    public void onSendClicked() {
        if (!isClickAllowed()) {
            return;
        }
        KeyboardUtils.hideKeyboard(this);
        presenter.submitPhone(getPhone());
    }

    @Override
    public void openVerification(String phone) {
        KeyboardUtils.hideKeyboard(this);
        try {
            // 915 is the request code that onActivityResult checks to recognise this screen's
            // result.
            startActivityForResult(AddButtonPhoneVerificationActivity.createIntent(this, phone), 915);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled verification leaves this screen open so the number can be edited and sent
        // again.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode != 915) {
            return;
        }
        try {
            // A missing data intent or extras bundle throws here and is caught, so the screen
            // simply stays open.
            Bundle bundle = data.getExtras();
            String phoneNumber = (String) bundle.get("phone");
            onPhoneVerified(phoneNumber);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.back)
    public void onBackClick() {
        if (!isClickAllowed()) {
            return;
        }
        KeyboardUtils.hideKeyboard(this);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_button_phone);
        // Injection must come before attach, and ButterKnife.bind before mTitle and mPhoneEditText
        // are used below.
        getAppComponent().inject(this);
        ButterKnife.bind(this);
        presenter.attach(this);
        presenter.logScreenView(this, "AddButtonPhoneActivity");

        if (getIntent() != null) {
            editMode = getIntent().getBooleanExtra("KEY_IS_EDIT_MODE", false);
        }

        mTitle.setText(getString(editMode ? R.string.CHANGE_PHONE_TITLE : R.string.ADD_PHONE_TITLE));
        mPhoneEditText.setHint(getString(editMode ?
                                         R.string.TEXTFIELD_NEW_PHONE_PLACEHOLDER :
                                         R.string.TEXTFIELD_PHONE_PLACEHOLDER));
        // Runs last so the title, hint and presenter are ready before a saved phone can open the
        // verification screen.
        prefillPhone();
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.detach();
        }
        super.onDestroy();
    }
}
