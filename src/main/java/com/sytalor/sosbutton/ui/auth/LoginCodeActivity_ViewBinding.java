/*
 * Connects LoginCodeActivity to its layout. The constructor finds each required view by id, fills
 * the code field, terms text, terms checkbox and send button fields, and attaches click listeners
 * for send, back, video, scan and the terms link. The send view is used both as a field and as a
 * click target. unbind clears the fields and listeners and may run only once.
 */
package com.sytalor.sosbutton.ui.auth;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sytalor.sosbutton.R;

public class LoginCodeActivity_ViewBinding implements Unbinder {

    /**
     * Set to null by unbind, which uses that as the already-released marker.
     */
    private LoginCodeActivity target;
    /**
     * Click views are held so unbind can detach their listeners.
     */
    private View sendView;
    private View backView;
    private View youtubeView;
    private View scanView;
    private View termsLayoutView;

    public LoginCodeActivity_ViewBinding(final LoginCodeActivity target, final View view) {
        this.target = target;
        // The description strings name the field or method in the exception thrown when a view is
        // missing or of the wrong type.
        target.mCodeText = Utils.findRequiredViewAsType(view, R.id.code, "field 'mCodeText'", EditText.class);
        target.mTermsText = Utils.findRequiredViewAsType(view, R.id.text_terms, "field 'mTermsText'", TextView.class);
        target.mTermsCheckbox = Utils.findRequiredViewAsType(view, R.id.checkbox_terms, "field 'mTermsCheckbox'", ImageView.class);
        // One lookup serves both bindings: castView checks that it is a LinearLayout before it is
        // stored in mSendButton.
        View sendButton = Utils.findRequiredView(view, R.id.send, "field 'mSendButton' and method 'onSendClick'");
        target.mSendButton = Utils.castView(sendButton, R.id.send, "field 'mSendButton'", LinearLayout.class);
        sendView = sendButton;
        // Debouncing listeners drop repeat taps in quick succession, on top of each handler's own
        // isClickAllowed check.
        sendButton.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(final View view) {
                target.onSendClick();
            }
        });
        backView = Utils.findRequiredView(view, R.id.back, "method 'onBackButtonClick'");
        backView.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(final View view) {
                target.onBackButtonClick();
            }
        });
        youtubeView = Utils.findRequiredView(view, R.id.youtube, "method 'onOpenYoutubeVideoTutorials'");
        youtubeView.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(final View view) {
                target.onOpenYoutubeVideoTutorials();
            }
        });
        scanView = Utils.findRequiredView(view, R.id.scan, "method 'onScanClick'");
        scanView.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(final View view) {
                target.onScanClick();
            }
        });
        termsLayoutView = Utils.findRequiredView(view, R.id.text_terms_layout, "method 'openTermsScreen'");
        termsLayoutView.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(final View view) {
                target.openTermsScreen();
            }
        });
    }

    @Override
    public void unbind() {
        final LoginCodeActivity target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mCodeText = null;
        target.mTermsText = null;
        target.mTermsCheckbox = null;
        target.mSendButton = null;

        // Listeners are removed before the view references are dropped.
        sendView.setOnClickListener(null);
        sendView = null;
        backView.setOnClickListener(null);
        backView = null;
        youtubeView.setOnClickListener(null);
        youtubeView = null;
        scanView.setOnClickListener(null);
        scanView = null;
        termsLayoutView.setOnClickListener(null);
        termsLayoutView = null;
    }
}
