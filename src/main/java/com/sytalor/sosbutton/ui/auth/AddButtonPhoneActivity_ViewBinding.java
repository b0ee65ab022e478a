/*
 * Connects AddButtonPhoneActivity to its layout: the constructor looks up the phone field, the
 * title and the send and back views, failing if any id is missing. It wires send to onSendClicked
 * and back to onBackClick through debouncing listeners that drop rapid repeat clicks. unbind
 * reverses all of it once and throws if called again.
 */
package com.sytalor.sosbutton.ui.auth;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sytalor.sosbutton.R;

public class AddButtonPhoneActivity_ViewBinding implements Unbinder {
  private AddButtonPhoneActivity target;

  private View sendView;

  private View backView;

  public AddButtonPhoneActivity_ViewBinding(final AddButtonPhoneActivity target, View source) {
    this.target = target;

    View view;
    target.mPhoneEditText = Utils.findRequiredViewAsType(source, R.id.phone, "field 'mPhoneEditText'", EditText.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.send, "method 'onSendClicked'");
    sendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.back, "method 'onBackClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
  }

  @Override
  public void unbind() {
    AddButtonPhoneActivity target = this.target;
    // A null target means unbind already ran, so a second call fails instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPhoneEditText = null;
    target.mTitle = null;

    // Removing the listeners stops a late click from calling into the activity after its fields
    // were cleared.
    sendView.setOnClickListener(null);
    sendView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
