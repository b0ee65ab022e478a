/*
 * Binds PaymentCodeFragment's header title and code input into its fields, and routes debounced
 * taps on the back view to onBackClick and on the pay view to onSendClick. A single unbind nulls
 * both fields and removes both listeners.
 */
package com.sytalor.sosbutton.ui.category;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sytalor.sosbutton.R;

public class PaymentCodeFragment_ViewBinding implements Unbinder {
  private PaymentCodeFragment target;

  private View viewBack;

  /**
   * Like viewBack, kept only for removing its listener in unbind.
   */
  private View viewPay;

  public PaymentCodeFragment_ViewBinding(final PaymentCodeFragment target, View source) {
    this.target = target;

    View view;
    target.mHeaderTitle = Utils.findRequiredViewAsType(source, R.id.header_title, "field 'mHeaderTitle'", TextView.class);
    target.mCodeText = Utils.findRequiredViewAsType(source, R.id.code, "field 'mCodeText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.back, "method 'onBackClick'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackClick();
      }
    });
    // The local variable is reused for the second lookup; the first view is already saved in
    // viewBack, so nothing is lost.
    view = Utils.findRequiredView(source, R.id.pay, "method 'onSendClick'");
    viewPay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSendClick();
      }
    });
  }

  @Override
  public void unbind() {
    PaymentCodeFragment target = this.target;
    // A second unbind is rejected here before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHeaderTitle = null;
    target.mCodeText = null;

    viewBack.setOnClickListener(null);
    viewBack = null;
    viewPay.setOnClickListener(null);
    viewPay = null;
  }
}
