/*
 * Connects EditButtonPhoneFragment's phone field and title to the inflated layout and routes taps
 * on the send and back views to onSendClicked and onBackClick through debouncing listeners. unbind
 * clears the fragment's two fields, detaches both listeners and drops the stored views. It throws
 * if called again.
 */
package com.sytalor.sosbutton.ui.category;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sytalor.sosbutton.R;

public class EditButtonPhoneFragment_ViewBinding implements Unbinder {
  private EditButtonPhoneFragment target;

  /**
   * Kept only so unbind can detach the send listener; backView serves the same purpose for the
   * back view.
   */
  private View sendView;

  private View backView;

  public EditButtonPhoneFragment_ViewBinding(final EditButtonPhoneFragment target, View source) {
    this.target = target;

    View view;
    // A missing id or a view of the wrong class throws here, so the layout must contain both
    // views.
    target.mPhoneEditText = Utils.findRequiredViewAsType(source, R.id.phone, "field 'mPhoneEditText'", EditText.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.send, "method 'onSendClicked'");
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
    EditButtonPhoneFragment target = this.target;
    // A null target means unbind already ran, so a repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPhoneEditText = null;
    target.mTitle = null;

    sendView.setOnClickListener(null);
    sendView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
