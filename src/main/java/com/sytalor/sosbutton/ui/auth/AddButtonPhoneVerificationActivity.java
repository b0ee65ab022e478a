/*
 * Confirms a phone number with a six-character code, then returns that phone to the screen that
 * started it. onCreate reads the phone extra, gives it to the presenter and shows it in the hint,
 * then installs the back handler and input filters, starts the SMS Retriever and registers a
 * receiver for an in-app broadcast carrying message text. A code arrives by typing or from that
 * broadcast; reaching six characters, or pressing send, calls submitCode, which forwards it only
 * while the screen is resumed. showCode sets RESULT_OK with "phone" and finishes, while back first
 * clears the presenter's verification.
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

import javax.inject.Inject;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.tasks.Task;
import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.base.BaseActivity;
import com.sytalor.sosbutton.base.FragmentBackHandler;
import com.sytalor.sosbutton.presentation.sos.VerificationCodePresenter;
import com.sytalor.sosbutton.view.main.CodeView;
import com.sytalor.sosbutton.utils.KeyboardUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddButtonPhoneVerificationActivity extends BaseActivity implements CodeView {

    @BindView(R.id.code)
    EditText mCodeText;

    @BindView(R.id.hint)
    TextView mCodeHint;

    @Inject
    VerificationCodePresenter presenter;

    private BroadcastReceiver smsReceiver;
    /**
     * True from onStart or onResume until onPause; submitCode ignores codes while it is false.
     */
    private boolean resumed;

    public static Intent createIntent(Context context, String phone) {
        Intent intent = new Intent(context, AddButtonPhoneVerificationActivity.class);
        intent.putExtra("KEY_NEW_PHONE_VERIFY", phone);
        return intent;
    }

    // Drops every character that is not a letter or digit
    final private InputFilter codeFilter = new InputFilter() {

        private boolean isAllowedChar(char c) {
            return Character.isLetterOrDigit(c);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder cleanChars = new StringBuilder(end - start);
            boolean cleanSequence = true;

            for (int i = start; i < end; i++) {
                char input = source.charAt(i);

                if (isAllowedChar(input)) {
                    cleanChars.append(input);
                } else {
                    cleanSequence = false;
                }
            }

            // When every character is allowed, null tells the framework to keep the input
            // unchanged; otherwise the stripped text replaces it, so pasting "12-34 56" inserts
            // "123456".
            if (cleanSequence) {
                return null;
            }

            if (source instanceof Spanned) {
                SpannableString spannableString = new SpannableString(cleanChars);
                TextUtils.copySpansFrom((Spanned) source, start, start + cleanChars.length(), null, spannableString, 0);
                return spannableString;
            }

            return cleanChars;
        }
    };

    private void closeScreen() {
        // Unregisters first so no SMS broadcast can set the code once the screen starts finishing.
        unregisterSmsReceiver();
        finish();
    }

    @Override
    public void showCode(String phone) {
        try {
            setResult(RESULT_OK, new Intent().putExtra("phone", phone));
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupCodeInput() {
        // codeFilter runs before the length cap, so the cap of 6 counts only the stripped
        // characters; pasting "1234567" into an empty field keeps "123456".
        InputFilter[] filters = {codeFilter, new InputFilter.LengthFilter(6)};
        mCodeText.setFilters(filters);
        mCodeText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String code = mCodeText.getText().toString();
                // Reaching exactly six characters submits automatically, which also covers a code
                // filled in by the SMS receiver; shorter input waits for more characters or the
                // send button.
                if (code != null && code.length() == 6) {
                    submitCode();
                }
            }
        });
    }

    @OnClick(R.id.send)
    public void onSendClick() {
        if (!isClickAllowed()) {
            return;
        }
        KeyboardUtils.hideKeyboard(this);
        submitCode();
    }

    @OnClick(R.id.back)
    public void onBackClick() {
        if (!isClickAllowed()) {
            return;
        }
        KeyboardUtils.hideKeyboard(this);
        // Clears the presenter's pending verification before leaving, the same step the back
        // handler takes for a system back press.
        presenter.clearVerification();
        closeScreen();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_button_phone_verification);
        getAppComponent().inject(this);
        ButterKnife.bind(this);
        presenter.attach(this);
        presenter.logScreenView(this, "AddButtonPhoneVerificationActivity");

        if (getIntent() != null) {
            String phoneNumber = getIntent().getStringExtra("KEY_NEW_PHONE_VERIFY");
            // A missing extra skips setVerificationId and puts an empty string in the hint's
            // placeholder.
            if (phoneNumber != null) {
                presenter.setVerificationId(phoneNumber);
            } else {
                phoneNumber = "";
            }
            String hint = String.format(getString(R.string.text_phone_verification_hint), phoneNumber);
            mCodeHint.setText(Html.fromHtml(hint));
        }

        setBackHandler(new BackPressHandler(this));
        setupCodeInput();
        startSmsRetriever();
        registerSmsReceiver();
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.detach();
        }
        setBackHandler(null);
        // Runs even after closeScreen; the nulled field makes that second call do nothing.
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
        // Also set on start, so a code completed between onStart and onResume can still be
        // submitted.
        resumed = true;
    }

    public class BackPressHandler extends FragmentBackHandler {

        public BackPressHandler(FragmentActivity activity) {
            super(activity);
        }

        @Override
        public boolean handleBackPress() {
            // Clears the verification and returns false; the handler does not finish the screen
            // itself.
            presenter.clearVerification();
            return false;
        }
    }

    private void createSmsReceiver() {
        smsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    if ("com.sytalor.sosbutton.SmsReceived".equals(intent.getAction())) {
                        Bundle data = intent.getExtras();
                        String message = (String) data.get("code");
                        if (message != null) {
                            String sixDigitOnly = null;
                            // Takes the first run of six consecutive digits anywhere in the text,
                            // so "Your code is 482913" gives "482913"; a message with no such run
                            // leaves the field untouched.
                            Pattern pattern = Pattern.compile("(\\d{6})");
                            Matcher matcher = pattern.matcher(message);
                            if (matcher.find()) {
                                sixDigitOnly = matcher.group(0);
                            }
                            if (sixDigitOnly != null) {
                                // Setting the text fires the watcher, which submits the code if
                                // the screen is resumed.
                                mCodeText.setText(sixDigitOnly);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private void registerSmsReceiver() {
        try {
            createSmsReceiver();
            IntentFilter filter = new IntentFilter("com.sytalor.sosbutton.SmsReceived");
            if (smsReceiver != null) {
                // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out, so only this app's
                // own broadcasts reach the receiver.
                ContextCompat.registerReceiver(this, smsReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startSmsRetriever() {
        // Success needs no action here and a failure is only printed, which leaves manual entry as
        // the way to supply the code.
        Task<Void> smsTask = com.google.android.gms.auth.api.phone.SmsRetriever.getClient(this).startSmsRetriever();
        smsTask.addOnSuccessListener(v -> {
        });
        smsTask.addOnFailureListener(e -> {
            e.printStackTrace();
        });
    }

    private void unregisterSmsReceiver() {
        try {
            if (smsReceiver != null) {
                this.unregisterReceiver(smsReceiver);
                // Clearing the field makes later calls, such as the one from onDestroy after
                // closeScreen, do nothing.
                smsReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void submitCode() {
        // A code completed while paused is not sent; it stays in the field and needs the send
        // button, because the watcher fires again only on a change.
        if (!resumed) {
            return;
        }
        KeyboardUtils.hideKeyboard(this);
        // Sends the whole field text, which the filters keep to at most six letters or digits.
        presenter.submitCode(mCodeText.getText().toString());
    }
}
