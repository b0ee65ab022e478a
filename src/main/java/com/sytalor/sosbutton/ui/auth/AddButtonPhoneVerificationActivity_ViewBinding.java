/*
 * Attaches AddButtonPhoneVerificationActivity to its layout views. The constructor requires the
 * code field, the hint and the back and send views, throwing if an id is missing, and routes back
 * to onBackClick and send to onSendClick through debouncing listeners that ignore rapid repeat
 * clicks. unbind clears the fields and listeners exactly once.
 */
package com.sytalor.sosbutton.ui.auth;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sytalor.sosbutton.R;

public class AddButtonPhoneVerificationActivity_ViewBinding implements Unbinder {
  private AddButtonPhoneVerificationActivity target;

  private View backView;

  private View sendView;

  public AddButtonPhoneVerificationActivity_ViewBinding(final AddButtonPhoneVerificationActivity target,
      View source) {
    // Kept so unbind can null the activity's fields; it is set to null there to mark the binding
    // as cleared.
    this.target = target;

    View view;
    target.mCodeText = Utils.findRequiredViewAsType(source, R.id.code, "field 'mCodeText'", EditText.class);
    target.mCodeHint = Utils.findRequiredViewAsType(source, R.id.hint, "field 'mCodeHint'", TextView.class);
    view = Utils.findRequiredView(source, R.id.back, "method 'onBackClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.send, "method 'onSendClick'");
    sendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendClick();
      }
    });
  }

  @Override
  public void unbind() {
    AddButtonPhoneVerificationActivity target = this.target;
    // A second unbind finds the target already null and throws rather than touching the released
    // views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCodeText = null;
    target.mCodeHint = null;

    // Detaching the listeners prevents a queued click from reaching onBackClick or onSendClick
    // after unbind.
    backView.setOnClickListener(null);
    backView = null;
    sendView.setOnClickListener(null);
    sendView = null;
  }
}
