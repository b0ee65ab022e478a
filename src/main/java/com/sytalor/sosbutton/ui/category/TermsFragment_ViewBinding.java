/*
 * Connects a TermsFragment to its layout: it fills the WebView and title fields and routes
 * debounced taps on the back view to onBackClick; unbind clears them and throws if called twice.
 */
package com.sytalor.sosbutton.ui.category;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sytalor.sosbutton.R;

public class TermsFragment_ViewBinding implements Unbinder {
  private TermsFragment target;

  private View viewBack;

  public TermsFragment_ViewBinding(final TermsFragment target, View source) {
    this.target = target;

    View view;
    target.mTermsWebView = Utils.findRequiredViewAsType(source, R.id.terms_webview, "field 'mTermsWebView'", WebView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.header_title, "field 'mTitle'", TextView.class);
    // The back view is stored only so unbind can remove its listener, which holds the fragment.
    view = Utils.findRequiredView(source, R.id.back, "method 'onBackClick'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackClick();
      }
    });
  }

  @Override
  public void unbind() {
    TermsFragment target = this.target;
    // Setting target to null first is what makes a second call fail at the check above.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTermsWebView = null;
    target.mTitle = null;

    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
