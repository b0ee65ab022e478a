/*
 * Lets the user edit an alarm comment and send it through the injected presenter. The presenter is
 * attached once the views are bound. It calls onAccountLoaded, which prefills the saved comment,
 * and onCommentSaved, which reports success and closes the dialog. A text watcher keeps the send
 * button's look in step with isCommentChanged, and the same test decides whether send does
 * anything. Cancel reports to the listener and closes without sending.
 */
package com.sytalor.sosbutton.ui.dialogs;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import javax.inject.Inject;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.base.BaseDialogFragment;
import com.sytalor.sosbutton.data.model.AccountSummary;
import com.sytalor.sosbutton.ui.sos.EditCommentPresenter;
import com.sytalor.sosbutton.ui.listeners.ActionListener;

/**
 * Edits a comment that is prefilled with the alarm's saved comment; send acts only once the text
 * differs from it.
 */
public class EditCommentDialog extends BaseDialogFragment implements ActionListener {

    public interface CommentListener {
        void onSaved();

        void onCancelled();
    }

    private CommentListener listener;
    /**
     * Kept in a field so that onDestroyView removes the same instance it registered.
     */
    private TextWatcher textWatcher;

    @Inject
    EditCommentPresenter presenter;

    @BindView(R.id.info)
    EditText mCommentEditText;

    @BindView(R.id.send_comment)
    LinearLayout mSendCommentButton;

    @BindView(R.id.send_comment_text)
    TextView mSendCommentButtonText;

    public static EditCommentDialog newInstance() {
        return new EditCommentDialog();
    }

    public void setListener(CommentListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentComponent().injectEditCommentDialog(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_edit_comment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        presenter.attach(this);

        // The watcher is added after attach. If the presenter reports the account during attach,
        // onAccountLoaded still refreshes the button by itself.
        addCommentWatcher();
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.detach();
        }
        listener = null;
        // Unregistered so that later text changes no longer call updateSendButton, which reads
        // getContext and the bound views.
        mCommentEditText.removeTextChangedListener(textWatcher);
        super.onDestroyView();
    }

    @Override
    public void onAccountLoaded(AccountSummary summary) {
        String savedComment = presenter.getAlarmComment();
        String comment = mCommentEditText.getText().toString();
        // Prefills only an empty field, so a later reload never overwrites what the user typed.
        // For example, a saved "Back door" with an empty field gives "Back door", while typed text
        // "Front" stays as it is.
        if (savedComment != null && comment.length() == 0) {
            mCommentEditText.setText(savedComment);
        }
        // Called directly because setText may run before the watcher exists, and a skipped setText
        // fires no watcher at all.
        updateSendButton();
    }

    /**
     * A saved comment is reported to the listener and closes the dialog.
     */
    @Override
    public void onCommentSaved() {
        if (listener != null) {
            listener.onSaved();
        }
        dismiss();
    }

    @OnClick(R.id.send_comment)
    void onSendCommentClicked() {
        if (!isClickAllowed()) {
            return;
        }
        // Empty text, or text equal to the saved comment, sends nothing and leaves the dialog open.
        if (isCommentChanged()) {
            String comment = mCommentEditText.getText().toString();
            // The dialog stays open here and closes only when the presenter calls onCommentSaved.
            presenter.sendComment(comment);
        }
    }

    @OnClick(R.id.cancel)
    void onCancelClicked() {
        if (!isClickAllowed()) {
            return;
        }
        if (listener != null) {
            // Cancel tells the listener and closes without sending, even when the text has
            // changed.
            listener.onCancelled();
        }
        dismiss();
    }

    private void updateSendButton() {
        boolean isChanged = isCommentChanged();
        // Changed text gets the filled green background with white text. Empty or unchanged text
        // gets the bordered background with green_100 text.
        mSendCommentButton.setBackground(getContext().
                getDrawable(isChanged ? R.drawable.btn_round_shadow_green : R.drawable.btn_round_shadow_green_border)
        );
        mSendCommentButtonText.setTextColor(getContext().
                getColor(isChanged ? R.color.white : R.color.green_100));
    }

    /**
     * True only for non-empty text that differs from the saved comment; a null saved comment
     * always counts as different.
     */
    private boolean isCommentChanged() {
        String savedComment = presenter.getAlarmComment();
        String comment = mCommentEditText.getText().toString();
        // Example: with saved "Gate 2", the text "Gate 2" gives false, "Gate 3" gives true and
        // empty text gives false.
        return comment != null && comment.length() > 0 &&
                !comment.equals(savedComment);
    }

    private void addCommentWatcher() {
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so the button's look follows each keystroke.
                updateSendButton();
            }
        };
        mCommentEditText.addTextChangedListener(textWatcher);
    }
}
