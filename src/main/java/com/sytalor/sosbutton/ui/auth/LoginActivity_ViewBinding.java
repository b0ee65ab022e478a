/*
 * Connects LoginActivity to its layout. The constructor finds each required view by id, puts the
 * phone field, terms text and checkbox into the activity's fields, and attaches click listeners
 * that forward to onLoginButtonClick, onLoginCodeButtonClick and onTermsScreenClicked. unbind
 * undoes all of it and may be called only once.
 */
package com.sytalor.sosbutton.ui.auth;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sytalor.sosbutton.R;

public class LoginActivity_ViewBinding implements Unbinder {

    /**
     * Cleared by unbind; a null target marks the bindings as already released.
     */
    private LoginActivity target;
    /**
     * Clickable views are kept only so unbind can detach their listeners.
     */
    private View loginView;
    private View loginCodeView;
    private View termsLayoutView;

    public LoginActivity_ViewBinding(final LoginActivity target, final View view) {
        this.target = target;
        // The description string names the field in the exception thrown when the view is missing
        // or of the wrong type.
        target.mPhoneEditText = Utils.findRequiredViewAsType(view, R.id.phone, "field 'mPhoneEditText'", EditText.class);
        target.mTermsText = Utils.findRequiredViewAsType(view, R.id.text_terms, "field 'mTermsText'", TextView.class);
        target.mTermsCheckbox = Utils.findRequiredViewAsType(view, R.id.checkbox_terms, "field 'mTermsCheckbox'", ImageView.class);
        loginView = Utils.findRequiredView(view, R.id.login, "method 'onLoginButtonClick'");
        // Debouncing listeners drop repeat taps that come in quick succession.
        loginView.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(final View view) {
                target.onLoginButtonClick();
            }
        });
        loginCodeView = Utils.findRequiredView(view, R.id.login_code, "method 'onLoginCodeButtonClick'");
        loginCodeView.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(final View view) {
                target.onLoginCodeButtonClick();
            }
        });
        termsLayoutView = Utils.findRequiredView(view, R.id.text_terms_layout, "method 'onTermsScreenClicked'");
        termsLayoutView.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(final View view) {
                target.onTermsScreenClicked();
            }
        });
    }

    @Override
    public void unbind() {
        final LoginActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mPhoneEditText = null;
        target.mTermsText = null;
        target.mTermsCheckbox = null;

        // Removing the listeners stops the views from keeping the activity reachable.
        loginView.setOnClickListener(null);
        loginView = null;
        loginCodeView.setOnClickListener(null);
        loginCodeView = null;
        termsLayoutView.setOnClickListener(null);
        termsLayoutView = null;
    }
}
