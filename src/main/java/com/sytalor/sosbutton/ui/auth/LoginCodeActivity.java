/*
 * Code login screen: a six-character code, typed or scanned from a QR code, is submitted to
 * LoginCodePresenter once the terms are accepted. The field's filters keep only letters and
 * digits, up to six of them. Its text watcher shows the send button and calls onCodeChanged, which
 * submits at exactly six characters or, without acceptance, sets pendingLogin and opens
 * TermsActivity under request code 909; an accepting result runs onTermsAccepted, which resumes
 * the waiting submit. Scanning needs accepted terms and camera permission, and the scan result is
 * written into the field, so it takes the same watcher path.
 */
package com.sytalor.sosbutton.ui.auth;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import javax.inject.Inject;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.base.BaseActivity;
import com.sytalor.sosbutton.presentation.sos.LoginCodePresenter;
import com.sytalor.sosbutton.view.main.ToggleView;
import com.sytalor.sosbutton.ui.main.MainActivity;
import com.sytalor.sosbutton.utils.KeyboardUtils;
import com.sytalor.sosbutton.utils.LocaleUtils;
import com.sytalor.sosbutton.utils.PermissionUtils;

public class LoginCodeActivity
    extends
        BaseActivity
    implements
        ToggleView {

    @BindView(R.id.code) EditText mCodeText;
    @BindView(R.id.text_terms) TextView mTermsText;
    @BindView(R.id.checkbox_terms) ImageView mTermsCheckbox;
    @BindView(R.id.send) LinearLayout mSendButton;

    /**
     * Only onTermsAccepted sets this and nothing resets it, so a decline leaves an earlier
     * acceptance in place.
     */
    private boolean termsAccepted;
    /**
     * Marks a submit that is waiting for the terms. A decline leaves it set, so a later acceptance
     * through the terms link still submits the current code.
     */
    private boolean pendingLogin;

    @Inject
    LoginCodePresenter presenter;

    // Keeps only letters and digits of the entered text
    private final InputFilter codeFilter = new InputFilter() {

        // Character.isLetterOrDigit accepts any Unicode letter or digit, not just ASCII.
        private boolean isAllowedChar(char c) {
            return Character.isLetterOrDigit(c);
        }

        // Returning null keeps the typed or pasted range as it is; otherwise the returned text
        // replaces it. Pasting "ab-12 3" yields "ab123".
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder filtered = new StringBuilder(end - start);

            boolean keepOriginal = true;
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (isAllowedChar(c)) {
                    filtered.append(c);
                } else {
                    keepOriginal = false;
                }
            }

            // Spanned input keeps its spans, copied from the source range of the kept length onto
            // the filtered text.
            if (keepOriginal) {
                return null;
            } else if (source instanceof Spanned) {
                SpannableString result = new SpannableString(filtered);
                TextUtils.copySpansFrom((Spanned) source, start, start + filtered.length(), null, result, 0);
                return result;
            } else {
                return filtered;
            }
        }
    };

    private void refreshState() {
    }

    /**
     * Acts only at exactly six characters. Every edit reaches here, so each edit that leaves six
     * characters submits again or, without acceptance, reopens the terms screen.
     */
    private void onCodeChanged(String code) {
        if (code == null || code.length() != 6)
            return;

        if (termsAccepted) {
            pendingLogin = false;
            presenter.submitCode(code);
        } else {
            pendingLogin = true;
            launchTermsScreen();
        }
    }

    /**
     * Runs for an acceptance from the terms screen.
     */
    private void onTermsAccepted() {
        termsAccepted = true;

        if (mTermsCheckbox != null) {
            mTermsCheckbox.setBackground(getDrawable(R.drawable.checkbox_checked));
        }

        // A login that waited for the terms goes on once they are accepted
        if (termsAccepted && pendingLogin) {
            presenter.submitCode(getCode());
        }

        // Cleared unconditionally so that one acceptance resumes at most one waiting submit.
        pendingLogin = false;
    }

    private String getCode() {
        return mCodeText.getText().toString();
    }

    public static Intent createIntent(final Context context) {
        final Intent intent = new Intent(context, LoginCodeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                      | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_code);

        // Injection comes before attach because presenter is injected; the screen view is logged
        // under the label "LoginActivity".
        getAppComponent().inject(this);
        ButterKnife.bind(this);
        presenter.attach(this);
        presenter.logScreenView(this, "LoginActivity");

        try {
            mTermsText.setText(Html.fromHtml(getString(R.string.TEXT_ACCEPT_TERMS)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        setupCodeInput();
    }

    private void setupCodeInput() {
        // Filters run in array order, so the length cap counts only the kept characters: pasting
        // "12-34-56-78" becomes "12345678" and then "123456".
        mCodeText.setFilters(new InputFilter[]{
                codeFilter,
                new InputFilter.LengthFilter(6)
        });
        mCodeText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) { }
            @Override public void onTextChanged(final CharSequence s, final int start, final int before, final int count) { }

            @Override
            public void afterTextChanged(final Editable s) {
                String code = mCodeText.getText().toString();
                onCodeChanged(code);

                // The send button appears only for a full six-character code.
                mSendButton.setVisibility(code.length() == 6 ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Same decision request as the phone login; the answer returns under 909.
     */
    private void launchTermsScreen() {
        try {
            String targetUrl = "https://app.example/oferta?lang=" + LocaleUtils.getSupportedLanguage(this);
            startActivityForResult(TermsActivity.createIntent(this, targetUrl, getString(R.string.TITLE_TERMS), true), 909);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        if (presenter != null)
            presenter.detach();
        mCodeText.addTextChangedListener(null);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshState();
    }

    @OnClick(R.id.scan)
    public void onScanClick() {
        if (!isClickAllowed())
            return;
        // Scanning is refused with an alert until the terms are accepted.
        if (!isChecked()) {
            showErrorResId(R.string.alert_notaccepted_terms);
            return;
        }

        if (PermissionUtils.hasCameraPermissions(this)) {
            startQrScanner();
        } else {
            // After the permission dialog, onRequestPermissionsResult starts the scanner only for
            // request code 908, and only if the permission is now held.
            PermissionUtils.requestCameraPermissions(this);
        }
    }

    /**
     * The ZXing scan screen reports its result through onActivityResult; launch failures are only
     * logged.
     */
    private void startQrScanner() {
        try {
            IntentIntegrator integrator = new IntentIntegrator(this);
            integrator.setPrompt(getString(R.string.text_qrcode_promt));
            integrator.setOrientationLocked(true);
            integrator.initiateScan();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.text_terms_layout)
    public void openTermsScreen() {
        if (!isClickAllowed())
            return;
        KeyboardUtils.hideKeyboard(this);

        launchTermsScreen();
    }

    @OnClick(R.id.youtube)
    void onOpenYoutubeVideoTutorials() {
        if (!isClickAllowed())
            return;
        try {
            // A failure such as no app to open the link is only logged.
            startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=aoXIb2ZRdcY"))
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.back)
    public void onBackButtonClick() {
        if (!isClickAllowed())
            return;
        finish();
    }

    @OnClick(R.id.send)
    public void onSendClick() {
        if (!isClickAllowed())
            return;
        // The submit waits here just as in onCodeChanged, and resumes in onTermsAccepted.
        if (!termsAccepted) {
            pendingLogin = true;
            launchTermsScreen();
            return;
        }

        presenter.submitCode(getCode());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan or a back press from the terms screen stops here.
        if (resultCode != RESULT_OK)
            return;

        // A decline returns RESULT_OK with a false extra and changes nothing.
        if (requestCode == 909) {
            if (data.getBooleanExtra(TermsActivity.KEY_ACCEPT_RESULT, false))
                onTermsAccepted();
        } else {
            // Any other result comes from the QR scanner
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            // parseActivityResult returns null when the request code is not the scanner's, so
            // unrelated results are ignored.
            if (result != null) {
                final String scannedCode = result.getContents();
                if (scannedCode != null) {
                    // setText goes through the filters and the watcher: a scanned "ABC-123-XYZ"
                    // becomes "ABC123" and is submitted at once if the terms are accepted.
                    mCodeText.setText(scannedCode);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        if (requestCode == 908) {
            if (PermissionUtils.hasCameraPermissions(this)) {
                startQrScanner();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean isChecked() {
        return termsAccepted;
    }

    /**
     * Each routing callback starts its target and finishes this screen; a failed launch leaves
     * this screen open.
     */
    @Override
    public void showOn() {
        try {
            startActivity(MainActivity.newIntent(this));
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showOff() {
        try {
            startActivity(DemoSosActivity.createIntent(this));
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showUnknown() {
        try {
            startActivity(CreateButtonActivity.createIntent(this));
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
