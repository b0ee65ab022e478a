/*
 * Connects EditButtonPhoneVerificationFragment's code field and hint to the inflated layout and
 * sends taps on the send and back views to onSendClicked and onBackClick through debouncing
 * listeners. unbind nulls both fields, detaches the two listeners and drops the stored views. It
 * throws if called a second time.
 */
package com.sytalor.sosbutton.ui.category;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sytalor.sosbutton.R;

public class EditButtonPhoneVerificationFragment_ViewBinding implements Unbinder {
  private EditButtonPhoneVerificationFragment target;

  private View sendView;

  private View backView;

  public EditButtonPhoneVerificationFragment_ViewBinding(
      final EditButtonPhoneVerificationFragment target, View source) {
    this.target = target;

    View view;
    // A missing id or wrong view class throws here, so the layout must contain code and hint views
    // of these types.
    target.mCodeText = Utils.findRequiredViewAsType(source, R.id.code, "field 'mCodeText'", EditText.class);
    target.mCodeHint = Utils.findRequiredViewAsType(source, R.id.hint, "field 'mCodeHint'", TextView.class);
    view = Utils.findRequiredView(source, R.id.send, "method 'onSendClicked'");
    // Kept only so unbind can detach the send listener; backView does the same for the back view.
    sendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSendClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.back, "method 'onBackClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackClick();
      }
    });
  }

  @Override
  public void unbind() {
    EditButtonPhoneVerificationFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCodeText = null;
    target.mCodeHint = null;

    // Clearing each listener stops the view from still reaching the fragment through the anonymous
    // listener.
    sendView.setOnClickListener(null);
    sendView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
