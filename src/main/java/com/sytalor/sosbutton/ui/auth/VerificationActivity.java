/*
 * Runs the code-entry step of phone verification. The phone number from the launching intent goes
 * to the hint and the presenter, and a six-character code, typed in or pulled from an SMS
 * broadcast, is passed to the presenter. onCreate must inject the presenter before attaching it
 * and must bind views before the hint and input are touched. The resumed flag, set by onStart and
 * onResume and cleared by onPause, gates every submission. The SMS receiver is registered in
 * onCreate and dropped by closeScreen or onDestroy, whichever runs first, and refreshItems ends
 * the screen with RESULT_OK.
 */
package com.sytalor.sosbutton.ui.auth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.Task;
import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.base.BaseActivity;
import com.sytalor.sosbutton.base.FragmentBackHandler;
import com.sytalor.sosbutton.presentation.sos.VerificationPresenter;
import com.sytalor.sosbutton.view.main.RefreshView;
import com.sytalor.sosbutton.utils.KeyboardUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VerificationActivity extends BaseActivity implements RefreshView {

    @BindView(R.id.code)
    EditText mCodeText;
    @BindView(R.id.hint)
    TextView mCodeHint;

    /**
     * Created in registerSmsReceiver and set back to null once unregistered, so a later unregister
     * call skips it.
     */
    private BroadcastReceiver smsReceiver;

    // Accepts letters and digits only
    private final InputFilter codeFilter = new InputFilter() {
        private boolean isAllowedChar(char c) {
            return Character.isLetterOrDigit(c);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Returning null tells Android to keep the inserted text unchanged, so a trimmed copy
            // is returned only when some character was dropped; for example, pasting "12-34 5"
            // gives "12345". Character.isLetterOrDigit also accepts letters and non-ASCII digits,
            // not only 0-9.
            boolean allowed = true;
            StringBuilder filtered = new StringBuilder(end - start);
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (isAllowedChar(c)) {
                    filtered.append(c);
                } else {
                    allowed = false;
                }
            }
            if (allowed) {
                return null;
            }
            // For styled or composing input, the kept text is wrapped in a SpannableString, and
            // spans are copied from the source starting at start over the kept length, so it is
            // not returned as bare text.
            if (source instanceof Spanned) {
                SpannableString valid = new SpannableString(filtered);
                TextUtils.copySpansFrom((Spanned) source, start, start + filtered.length(), null, valid, 0);
                return valid;
            }
            return filtered;
        }
    };

    /**
     * The phone is stored under KEY_NEW_PHONE_VERIFY, the same key onCreate reads.
     */
    public static Intent newIntent(Context context, String phone) {
        Intent intent = new Intent(context, VerificationActivity.class);
        intent.putExtra("KEY_NEW_PHONE_VERIFY", phone);
        return intent;
    }

    /**
     * Left package-visible so VerificationActivityInjector can assign it directly.
     */
    VerificationPresenter presenter;
    /**
     * While this is false, submitCodeIfReady ignores codes, so an SMS that arrives while the
     * screen is paused fills the field but is not submitted, and nothing resubmits it on resume.
     */
    private boolean resumed;

    @OnClick(R.id.back)
    public void onBackClick() {
        // Clears the presenter's session before closing, the same as VerificationBackHandler does
        // for a system back press.
        if (!isClickAllowed()) return;
        KeyboardUtils.hideKeyboard(this);
        presenter.clearSession();
        closeScreen();
    }

    @OnClick(R.id.send)
    public void onSendClick() {
        // Submits whatever is in the field, even if it has fewer than six characters, unlike the
        // auto-submit in setupCodeInput.
        if (!isClickAllowed()) return;
        submitCodeIfReady();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification);
        // Injection must come before presenter.attach below, and setContentView must come before
        // ButterKnife.bind so the required views exist.
        getAppComponent().inject(this);
        ButterKnife.bind(this);
        presenter.attach(this);
        presenter.logScreenView(this, "VerificationActivity");

        // A missing phone extra still produces a hint, formatted with an empty string, but
        // presenter.setPhone is then never called.
        if (getIntent() != null) {
            String phone = getIntent().getStringExtra("KEY_NEW_PHONE_VERIFY");
            if (phone == null) {
                phone = "";
            } else {
                presenter.setPhone(phone);
            }
            // The formatted hint is parsed as HTML, so markup in the string resource is shown as
            // styled text.
            String hint = String.format(getString(R.string.text_phone_verification_hint), phone);
            mCodeHint.setText(Html.fromHtml(hint));
        }

        setBackHandler(new VerificationBackHandler(this));
        // setupCodeInput runs before registerSmsReceiver; the receiver only fills mCodeText, and
        // it is the watcher added here that turns that fill into a submission.
        setupCodeInput();
        requestSmsRetriever();
        registerSmsReceiver();
    }

    @Override
    protected void onDestroy() {
        // Guarded because presenter is only set by injection during onCreate.
        if (presenter != null) {
            presenter.detach();
        }
        setBackHandler(null);
        // Does nothing if closeScreen already unregistered and nulled the receiver.
        unregisterSmsReceiver();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Also set here, so resumed is true from onStart through onResume until the next onPause.
        resumed = true;
    }

    private void closeScreen() {
        // Unregisters before finish so a late SMS broadcast cannot refill and resubmit the code
        // while the activity is finishing.
        unregisterSmsReceiver();
        finish();
    }

    private void setupCodeInput() {
        // codeFilter runs first and LengthFilter then caps the field at six characters; for
        // example, pasting "ab-cdefgh" into an empty field becomes "abcdefgh" and is then cut to
        // "abcdef".
        InputFilter[] filters = new InputFilter[] {codeFilter, new InputFilter.LengthFilter(6)};
        mCodeText.setFilters(filters);

        // Submits the code as soon as all six characters are entered
        mCodeText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Six is the most the length filter allows, so each edit that leaves the field
                // full, whether typed or set by the SMS receiver, triggers a submission.
                String code = mCodeText.getText().toString();
                if (code != null && code.length() == 6) {
                    submitCodeIfReady();
                }
            }
        });
    }

    // Takes the six-digit code out of a received SMS and puts it into the input
    private void createSmsReceiver() {
        smsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // Only the app's own SmsReceived action is handled, and the message text is
                    // read from the "code" extra.
                    if ("com.sytalor.sosbutton.SmsReceived".equals(intent.getAction())) {
                        String message = (String) intent.getExtras().get("code");
                        if (message != null) {
                            String code = null;
                            // find() takes the first run of six digits anywhere in the message:
                            // "Code 123456 expires" gives "123456", and a seven-digit run
                            // "1234567" also gives "123456". group(0) equals the single group
                            // here, and a message without six consecutive digits leaves the field
                            // untouched.
                            Pattern pattern = Pattern.compile("(\\d{6})");
                            Matcher matcher = pattern.matcher(message);
                            if (matcher.find()) {
                                code = matcher.group(0);
                            }
                            if (code != null) {
                                // Setting the text fires the watcher from setupCodeInput, which
                                // submits the code if the activity is resumed.
                                mCodeText.setText(code);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure, such as a missing extras bundle, is logged and the broadcast is
                    // ignored.
                    e.printStackTrace();
                }
            }
        };
    }

    private void registerSmsReceiver() {
        try {
            createSmsReceiver();
            IntentFilter intentFilter = new IntentFilter("com.sytalor.sosbutton.SmsReceived");
            if (smsReceiver != null) {
                // RECEIVER_NOT_EXPORTED keeps broadcasts sent by other apps from reaching this
                // receiver.
                ContextCompat.registerReceiver(this, smsReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestSmsRetriever() {
        // Starts the Play services SMS Retriever; success needs no action here, and a failure is
        // only logged.
        Task<Void> task = SmsRetriever.getClient(this).startSmsRetriever();
        task.addOnSuccessListener(aVoid -> {

        });
        task.addOnFailureListener(fail -> fail.printStackTrace());
    }

    private void unregisterSmsReceiver() {
        try {
            // Nulling after a successful unregister makes repeat calls from closeScreen and
            // onDestroy skip this block; any exception from unregisterReceiver is logged.
            if (smsReceiver != null) {
                unregisterReceiver(smsReceiver);
                smsReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void submitCodeIfReady() {
        // Returns silently when not resumed, so the keyboard is hidden and a code is submitted
        // only while the screen is in the foreground.
        if (!resumed) return;
        KeyboardUtils.hideKeyboard(this);
        presenter.submitVerificationCode(mCodeText.getText().toString());
    }

    @Override
    public void refreshItems() {
        KeyboardUtils.hideKeyboard(this);
        // Closes with RESULT_OK and an empty intent, so a caller that started this screen for a
        // result sees success but gets no data.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    /**
     * An inner, non-static class so it can reach the activity's presenter; it is set in onCreate
     * and cleared in onDestroy.
     */
    public class VerificationBackHandler extends FragmentBackHandler {

        public VerificationBackHandler(FragmentActivity activity) {
            super(activity);
        }

        @Override
        public boolean handleBackPress() {
            // Clears the session on a system back press, as onBackClick does, then returns false
            // rather than true.
            presenter.clearSession();
            return false;
        }
    }
}
