/*
 * Phone login screen: a login tap sends the entered number to PhonePresenter.submitPhone once the
 * terms are accepted. The presenter answers through the MessageView callbacks, and each of them
 * opens the next screen and closes this one. A tap before acceptance sets pendingLogin and opens
 * TermsActivity under request code 909, and an accepting result resumes the submit. A saved phone
 * is read once in onCreate, counts as accepted, and opens VerificationActivity under 912, whose OK
 * result closes login. Request code 913 fills the phone field from a Credential extra.
 */
package com.sytalor.sosbutton.ui.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import javax.inject.Inject;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.auth.api.credentials.Credential;
import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.base.BaseActivity;
import com.sytalor.sosbutton.presentation.sos.PhonePresenter;
import com.sytalor.sosbutton.view.main.MessageView;
import com.sytalor.sosbutton.ui.main.MainActivity;
import com.sytalor.sosbutton.utils.KeyboardUtils;
import com.sytalor.sosbutton.utils.LocaleUtils;

public class LoginActivity
    extends
        BaseActivity
    implements
        MessageView {

    /**
     * Gate for submitting; it becomes true after a saved phone or an accepting terms result, and
     * false again after a decline.
     */
    private boolean termsAccepted;
    /**
     * Set by a login tap before acceptance, and cleared by any terms result. A back press from the
     * terms screen returns RESULT_CANCELED and leaves it set, so a later acceptance through the
     * terms link still submits the phone.
     */
    private boolean pendingLogin;
    private boolean savedPhoneLoaded;
    @BindView(R.id.phone) EditText mPhoneEditText;
    @BindView(R.id.text_terms) TextView mTermsText;
    @BindView(R.id.checkbox_terms) ImageView mTermsCheckbox;

    @Inject
    PhonePresenter presenter;

    /**
     * Redraws the checkbox only when the views are bound, and clears pendingLogin at the end
     * whatever the result.
     */
    private void setTermsAccepted(boolean accepted) {
        this.termsAccepted = accepted;
        if (mTermsCheckbox != null) {
            if (accepted)
                mTermsCheckbox.setBackground(getDrawable(R.drawable.checkbox_checked));
            else
                mTermsCheckbox.setBackground(getDrawable(R.drawable.checkbox_unchecked));
        }
        // A login that waited for the terms goes on once they are accepted
        if (termsAccepted && pendingLogin) {
            presenter.submitPhone(getPhone());
        }
        pendingLogin = false;
    }

    private String getPhone() {
        return mPhoneEditText.getText().toString();
    }

    public static Intent createIntent(final Context context) {
        final Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                      | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    /**
     * Runs once, and only if presenter.canProceed() allows it; a null or empty saved phone leaves
     * the field blank and the terms unaccepted.
     */
    private void loadSavedPhone() {
        if (savedPhoneLoaded || !presenter.canProceed())
            return;
        savedPhoneLoaded = true;

        String savedPhone = presenter.loadSavedPhone();
        if (savedPhone != null && savedPhone.length() > 0) {
            mPhoneEditText.setText(savedPhone);
            // Sets acceptance directly rather than through setTermsAccepted, so no pending submit
            // fires; verification gets the saved number instead.
            mTermsCheckbox.setBackground(getDrawable(R.drawable.checkbox_checked));
            termsAccepted = true;
            openVerification(savedPhone);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Injection comes before attach because presenter is injected, and bind comes before
        // loadSavedPhone, which writes to the bound views.
        getAppComponent().inject(this);
        ButterKnife.bind(this);
        presenter.attach(this);

        try {
            mTermsText.setText(Html.fromHtml(getString(R.string.TEXT_ACCEPT_TERMS)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        loadSavedPhone();
    }

    @Override
    protected void onDestroy() {
        if (presenter != null)
            presenter.detach();
        super.onDestroy();
    }

    @OnClick(R.id.login)
    public void onLoginButtonClick() {
        if (!isClickAllowed())
            return;
        KeyboardUtils.hideKeyboard(this);

        // The login waits in pendingLogin and resumes in setTermsAccepted when the terms screen
        // returns an acceptance.
        if (!termsAccepted) {
            pendingLogin = true;
            launchTermsScreen();
            return;
        }

        presenter.submitPhone(getPhone());
    }

    /**
     * Asks for a decision (last argument true) on the terms page in the current supported
     * language; the answer returns under 909.
     */
    private void launchTermsScreen() {
        try {
            String targetUrl = "https://app.example/oferta?lang=" + LocaleUtils.getSupportedLanguage(this);
            startActivityForResult(TermsActivity.createIntent(this, targetUrl, getString(R.string.TITLE_TERMS), true), 909);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.login_code)
    public void onLoginCodeButtonClick() {
        KeyboardUtils.hideKeyboard(this);
        try {
            startActivity(LoginCodeActivity.createIntent(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.text_terms_layout)
    public void onTermsScreenClicked() {
        if (!isClickAllowed())
            return;
        KeyboardUtils.hideKeyboard(this);
        launchTermsScreen();
    }

    /**
     * Starts the main screen and finishes login so Back skips it; if the launch throws, login
     * stays open.
     */
    @Override
    public void openMain() {
        try {
            startActivity(MainActivity.newIntent(this));
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void openDemoSos() {
        try {
            startActivity(DemoSosActivity.createIntent(this));
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void openCreateButton() {
        try {
            startActivity(CreateButtonActivity.createIntent(this));
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void openVerification(String phone) {
        KeyboardUtils.hideKeyboard(this);
        try {
            startActivityForResult(VerificationActivity.newIntent(this, phone), 912);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // TermsActivity reports a decline as RESULT_OK with a false extra, so only its back
        // button, which gives RESULT_CANCELED, is dropped here.
        if (resultCode != RESULT_OK)
            return;

        switch (requestCode) {
            case 912:
                presenter.updateButtonState();
                finish();
                break;
            case 909:
                // A missing extra counts as a decline.
                boolean result = data.getBooleanExtra(TermsActivity.KEY_ACCEPT_RESULT, false);
                setTermsAccepted(result);
                break;
            case 913:
                Credential credential = data.getParcelableExtra("com.google.android.gms.credentials.Credential");
                // Only a non-null getId() value is copied into the phone field.
                if (credential != null && credential.getId() != null) {
                    mPhoneEditText.setText(credential.getId());
                }
        }
    }
}
