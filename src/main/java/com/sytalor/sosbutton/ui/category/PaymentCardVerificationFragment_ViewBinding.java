/*
 * Binds PaymentCardVerificationFragment's header title and WebView into its fields and routes
 * debounced taps on the back view to onBackClick. One unbind call clears those fields and the
 * listener; a second call throws IllegalStateException.
 */
package com.sytalor.sosbutton.ui.category;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sytalor.sosbutton.R;

public class PaymentCardVerificationFragment_ViewBinding implements Unbinder {
  private PaymentCardVerificationFragment target;

  /**
   * Held so unbind can detach the listener set in the constructor.
   */
  private View viewBack;

  public PaymentCardVerificationFragment_ViewBinding(final PaymentCardVerificationFragment target,
                                                     View source) {
    this.target = target;

    View view;
    target.mHeaderTitle = Utils.findRequiredViewAsType(source, R.id.header_title, "field 'mHeaderTitle'", TextView.class);
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebView'", WebView.class);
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
    PaymentCardVerificationFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so the check above rejects any later unbind.
    this.target = null;

    target.mHeaderTitle = null;
    // After this the fragment's onDestroy skips its WebView cleanup, because its null check finds
    // no view.
    target.mWebView = null;

    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
