/*
 * Connects TermsActivity to its layout. The constructor finds the web view, title and button row
 * by id and stores them in the activity's fields, then attaches click listeners that forward back,
 * accept and decline taps. unbind clears those fields and listeners and can run only once.
 */
package com.sytalor.sosbutton.ui.auth;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sytalor.sosbutton.R;

public class TermsActivity_ViewBinding implements Unbinder {

    /**
     * Nulled by unbind; a null value means the bindings are already released.
     */
    private TermsActivity target;
    /**
     * Click views are held only so unbind can detach their listeners.
     */
    private View backView;
    private View acceptView;
    private View declineView;

    public TermsActivity_ViewBinding(final TermsActivity target, final View view) {
        this.target = target;
        // Each lookup throws, naming the field, if the view is missing or of another type.
        target.mTermsWebView = Utils.findRequiredViewAsType(view, R.id.terms_webview, "field 'mTermsWebView'", WebView.class);
        target.mTitle = Utils.findRequiredViewAsType(view, R.id.header_title, "field 'mTitle'", TextView.class);
        target.mButtons = Utils.findRequiredViewAsType(view, R.id.buttons, "field 'mButtons'", LinearLayout.class);
        backView = Utils.findRequiredView(view, R.id.back, "method 'onBackButtonClick'");
        backView.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(final View view) {
                target.onBackButtonClick();
            }
        });
        acceptView = Utils.findRequiredView(view, R.id.button_accept, "method 'acceptTerms'");
        // Debouncing listeners drop repeat taps that follow in quick succession.
        acceptView.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(final View view) {
                target.acceptTerms();
            }
        });
        declineView = Utils.findRequiredView(view, R.id.button_decline, "method 'declineTerms'");
        declineView.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(final View view) {
                target.declineTerms();
            }
        });
    }

    @Override
    public void unbind() {
        final TermsActivity target = this.target;
        // A second unbind throws IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTermsWebView = null;
        target.mTitle = null;
        target.mButtons = null;

        backView.setOnClickListener(null);
        backView = null;
        acceptView.setOnClickListener(null);
        acceptView = null;
        declineView.setOnClickListener(null);
        declineView = null;
    }
}
