/*
 * Asks the user for a payment sum, prefilled from the account's recommended total, and passes it
 * to a host listener before closing. The presenter is injected in onCreate and attached after
 * binding, and its onResult callback writes the total, rounded up, into the field. An input filter
 * keeps only ASCII digits in the field. Pay parses the text and falls back to the presenter's
 * account state when parsing fails.
 */
package com.sytalor.sosbutton.ui.dialogs;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import javax.inject.Inject;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.base.BaseDialogFragment;
import com.sytalor.sosbutton.data.model.AccountSummary;
import com.sytalor.sosbutton.ui.sos.EditPaymentPresenter;
import com.sytalor.sosbutton.ui.listeners.ResultListener;

public class EditPaymentDialog extends BaseDialogFragment implements ResultListener {

    public interface PaymentListener {
        void onPaid(double sum);

        void onCancelled();
    }

    /**
     * When this is null, pay and cancel only close the dialog.
     */
    private PaymentListener listener;

    @Inject
    EditPaymentPresenter presenter;

    public void setListener(PaymentListener listener) {
        this.listener = listener;
    }

    @BindView(R.id.sum)
    EditText mSumText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentComponent().injectEditPaymentDialog(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_edit_payment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        presenter.attach(this);

        // setFilters replaces the field's whole filter array, so any filter the layout set no
        // longer applies.
        setupSumFilter();
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.detach();
        }
        listener = null;
        super.onDestroyView();
    }

    /**
     * Example: a recommended total of 99.2 shows "100", and 100.0 stays "100".
     */
    @Override
    public void onResult(AccountSummary summary) {
        // Whole hryvnias, rounded up: the digits filter would turn "99.0" into "990".
        mSumText.setText("" + (long) Math.ceil(summary.getRecommendationTotal()));
    }

    @OnClick(R.id.pay)
    void onPayClicked() {
        if (!isClickAllowed()) {
            return;
        }
        double sum = 0;
        try {
            // The filter leaves only digits in the field, so parsing fails chiefly when the field
            // is empty.
            sum = Double.parseDouble(mSumText.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
            // Falls back to the unrounded total, so 99.2 is passed on rather than the "100" that
            // was shown. With no account state the sum stays 0 and 0 is reported.
            AccountSummary account = presenter.getState();
            if (account != null) {
                sum = account.getRecommendationTotal();
            }
        }
        if (listener != null) {
            // The sum is reported and the dialog closes even when the sum is 0.
            listener.onPaid(sum);
        }
        dismiss();
    }

    @OnClick(R.id.cancel)
    void onCancelClicked() {
        if (!isClickAllowed()) {
            return;
        }
        if (listener != null){
            listener.onCancelled();
        }
        dismiss();
    }

    private void setupSumFilter() {
        InputFilter[] filters = new InputFilter[1];
        filters[0] = digitsFilter;
        mSumText.setFilters(filters);
    }

    // keeps only the digit characters of the entered text
    private final InputFilter digitsFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Example: typing or pasting "1a2" rebuilds the text as "12" and sets digitsOnly to
            // false.
            StringBuilder builder = new StringBuilder(end - start);
            boolean digitsOnly = true;
            char character;
            for (int i = start; i < end; i++) {
                character = source.charAt(i);
                if (isDigit(character)) {
                    builder.append(character);
                } else {
                    digitsOnly = false;
                }
            }
            if (digitsOnly) {
                // A null return tells the EditText to keep the source as typed, so no copy is made
                // when nothing was dropped.
                return null;
            }
            if (source instanceof Spanned) {
                // Spans are copied from the first builder.length() characters of the source range
                // and placed from offset 0 of the filtered text.
                SpannableString spannableString = new SpannableString(builder);
                TextUtils.copySpansFrom(
                        (Spanned) source,
                        start,
                        start + builder.length(),
                        null,
                        spannableString,
                        0);
                return spannableString;
            } else {
                return builder;
            }
        }

        private boolean isDigit(char c) {
            // ASCII 0-9 only: parseDouble reads no other digits.
            return c >= '0' && c <= '9';
        }
    };
}
