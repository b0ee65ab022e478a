/*
 * Collects a six-character verification code for a phone number and submits it to a
 * CodeVerificationPresenter. onViewCreated reads the phone from the arguments, attaches the
 * presenter and shows a hint naming that phone. It then installs the input filters and auto-submit
 * watcher, starts the Play services SMS Retriever and registers a receiver for the app's
 * SmsReceived broadcast. A code found in that broadcast is written into the field, which fires the
 * watcher and submits it without a tap. showShareCode passes the presenter's result to the
 * VerificationListener and refreshes the host, and onDestroy undoes the setup.
 */
package com.sytalor.sosbutton.ui.category;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.base.BaseActivity;
import com.sytalor.sosbutton.base.BaseFragment;
import com.sytalor.sosbutton.base.FragmentBackHandler;
import com.sytalor.sosbutton.presentation.CodeVerificationPresenter;
import com.sytalor.sosbutton.view.ShareCodeView;

import com.google.android.gms.auth.api.phone.SmsRetriever;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

public class EditButtonPhoneVerificationFragment extends BaseFragment implements ShareCodeView {

    @BindView(R.id.code) EditText mCodeText;
    @BindView(R.id.hint) TextView mCodeHint;

    @Inject
    CodeVerificationPresenter presenter;

    private VerificationListener listener;

    /**
     * Replaced on every registration and nulled after a successful unregister;
     * unregisterSmsReceiver uses a non-null value to know there is a receiver to remove.
     */
    private BroadcastReceiver smsReceiver;

    // Drops every character that is not a letter or a digit.
    private final InputFilter alphanumericFilter = new InputFilter() {

        private boolean isAllowed(char c) {
            return Character.isLetterOrDigit(c);
        }
        
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Tracks whether anything was dropped; if nothing was, returning null tells the
            // framework to keep the input unchanged.
            boolean allOriginalCharactersAreAllowed = true;
            StringBuilder filteredCharactersBuilder = new StringBuilder(end - start);

            // Example: pasting "12-34 5" keeps 1, 2, 3, 4 and 5 and returns "12345", while typing
            // "7" returns null.
            for (int i = start; i < end; i++) {
                char currentChar = source.charAt(i);
                if (isAllowed(currentChar)) {
                    filteredCharactersBuilder.append(currentChar);
                } else {
                    allOriginalCharactersAreAllowed = false;
                }
            }

            if (allOriginalCharactersAreAllowed) {
                return null;
            }

            // Spanned input gets a SpannableString back so the result stays Spanned, with spans
            // copied from the source beginning at start.
            if (source instanceof Spanned) {
                SpannableString spannableString = new SpannableString(filteredCharactersBuilder);
                TextUtils.copySpansFrom((Spanned) source, start, start + filteredCharactersBuilder.length(), null, spannableString, 0);
                return spannableString;
            } else {
                return filteredCharactersBuilder;
            }
        }
    };

    private void setupCodeInput() {
        // Filters run in array order, so characters are stripped before the length cap applies;
        // pasting "1-2-3-4-5-6-7" into an empty field becomes "1234567" and is then cut to
        // "123456".
        InputFilter[] filterArray = new InputFilter[] {
                alphanumericFilter,
                new InputFilter.LengthFilter(6)
        };

        mCodeText.setFilters(filterArray);

        mCodeText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, including setText from the SMS receiver, so the check
                // below sees the final field text.
                String code = mCodeText.getText().toString();

                // Six is both the length filter's cap and the trigger, so submission fires on any
                // change that leaves the field full.
                if (code != null && code.length() == 6) {
                    submitCode();
                }
            }
        });
    }

    // Fills in the six-digit code carried by the received-SMS broadcast.
    private void createSmsReceiver() {
        smsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // Only the app's own SmsReceived action is handled; the code travels in the
                    // "code" extra as a String.
                    if ("com.sytalor.sosbutton.SmsReceived".equals(intent.getAction())) {
                        // Missing extras or a non-String value throw here and land in the catch
                        // below, so a malformed broadcast is only logged.
                        String code = (String) intent.getExtras().get("code");
                        if (code != null) {
                            Pattern codePattern = Pattern.compile("(\\d{6})");
                            Matcher matcher = codePattern.matcher(code);

                            String finalCode = null;

                            // find takes the first run of six digits anywhere in the text, e.g.
                            // "Code: 482913." gives "482913" and "1234567" gives "123456". Text
                            // with no six digits in a row leaves the field untouched.
                            if (matcher.find()) {
                                finalCode = matcher.group(0);
                            }

                            if (finalCode != null) {
                                // Setting the text fires the watcher, which submits the code.
                                mCodeText.setText(finalCode);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public interface VerificationListener {
        void onResult(String code);
    }

    /**
     * The phone stored here is the argument that onViewCreated reads for the hint and for
     * presenter.setCode.
     */
    public static EditButtonPhoneVerificationFragment newInstance(String newPhone) {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_NEW_PHONE_VERIFY", newPhone);

        EditButtonPhoneVerificationFragment fragment = new EditButtonPhoneVerificationFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setListener(VerificationListener listener) {
        this.listener = listener;
    }

    public class VerificationHostCallback extends FragmentBackHandler {

        public VerificationHostCallback(FragmentActivity host) {
            super(host);
        }

        @Override
        public boolean handleBackPress() {
            return false;
        }
    }

    @Override
    public void showShareCode(String code) {
        // The value passed on is the code the presenter reports; with the listener set by
        // EditButtonPhoneFragment, it arrives there as onPhoneVerified's argument.
        if (listener != null) {
            listener.onResult(code);
        }
        if (refreshable != null) {
            refreshable.refresh();
        }
    }

    @Override
    public String getFragmentTag() {
        return EditButtonFragment.class.getSimpleName();
    }

    private void registerSmsReceiver() {
        try {
            // A view made again (the fragment is retained) drops the receiver of the one before.
            unregisterSmsReceiver();
            createSmsReceiver();
            IntentFilter filter = new IntentFilter("com.sytalor.sosbutton.SmsReceived");
            if (smsReceiver != null) {
                // RECEIVER_NOT_EXPORTED keeps other apps from delivering broadcasts to this
                // receiver.
                ContextCompat.registerReceiver(getContext(), smsReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startSmsRetriever() {
        // Starts the Play services retriever; success needs no action here, and a failure is only
        // logged, leaving the code to be typed by hand.
        com.google.android.gms.tasks.Task<Void> task = SmsRetriever.getClient(getContext()).startSmsRetriever();
        task.addOnSuccessListener(aVoid -> {

        } );

        task.addOnFailureListener(e -> {
            e.printStackTrace();
        } );
    }

    private void unregisterSmsReceiver() {
        try {
            if (smsReceiver != null) {
                // Unregistering a receiver that is not registered throws; the catch logs it and
                // smsReceiver then stays set.
                getContext().unregisterReceiver(smsReceiver);
                smsReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.back) public void onBackClick() {
        if (!isClickAllowed()) {
            return;
        }

        // Back only asks the host to refresh; no code is submitted.
        if (refreshable != null) {
            refreshable.refresh();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before onViewCreated, which attaches and calls presenter.
        getFragmentComponent().injectEditButtonPhoneVerificationFragment(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_button_phone_verification, container, false);
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.detach();
        }

        BaseActivity baseActivity = (BaseActivity) getActivity();
        if (baseActivity != null) {
            baseActivity.setBackHandler(null);
        }

        // Pairs with the registration made in onViewCreated, so no broadcast reaches this fragment
        // after it is destroyed.
        unregisterSmsReceiver();

        listener = null;

        super.onDestroy();
    }

    @OnClick(R.id.send) public void onSendClicked() {
        if (!isClickAllowed()) {
            return;
        }

        submitCode();
    }

    private void submitCode() {
        // Sends whatever the field holds, which may be shorter than six characters when the send
        // button triggers it.
        presenter.submitCode(mCodeText.getText().toString());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        String codePhone = null;

        if (getArguments() != null) {
            codePhone = getArguments().getString("KEY_NEW_PHONE_VERIFY", null);
        }

        presenter.attach(this);
        presenter.logScreenView(getActivity(), "EditButtonPhoneVerificationFragment");

        // Without a phone, setCode is skipped and the hint is formatted with an empty string
        // instead of null.
        if (codePhone != null) {
            presenter.setCode(codePhone);
        } else {
            codePhone = "";
        }

        String hint = String.format(getString(R.string.text_phone_verification_hint), codePhone);
        // The formatted hint is parsed as HTML, so markup in the string resource is rendered as
        // styled text.
        mCodeHint.setText(Html.fromHtml(hint));

        BaseActivity baseActivity = (BaseActivity) getActivity();
        if (baseActivity != null) {
            baseActivity.setBackHandler(new VerificationHostCallback(baseActivity));
        }

        // These steps come after binding because the watcher and the receiver both read or write
        // mCodeText.
        setupCodeInput();
        startSmsRetriever();
        registerSmsReceiver();
    }

    @Override
    public int getContainerId() {
        return R.id.container;
    }
}
