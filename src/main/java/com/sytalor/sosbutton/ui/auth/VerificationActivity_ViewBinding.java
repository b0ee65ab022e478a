/*
 * Connects VerificationActivity's views and click handlers. The constructor looks up the code
 * field, the hint, and the back and send views under the given root, then routes their clicks to
 * onBackClick and onSendClick; unbind undoes every assignment. Each lookup is required and throws
 * if the view is missing or has the wrong type, so the layout must contain all four ids.
 */
package com.sytalor.sosbutton.ui.auth;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sytalor.sosbutton.R;

public class VerificationActivity_ViewBinding implements Unbinder {
  private VerificationActivity target;

  /**
   * The clickable views are kept only so unbind can remove their listeners.
   */
  private View backView;

  private View sendView;

  public VerificationActivity_ViewBinding(final VerificationActivity target, View source) {
    this.target = target;

    View view;
    target.mCodeText = Utils.findRequiredViewAsType(source, R.id.code, "field 'mCodeText'", EditText.class);
    target.mCodeHint = Utils.findRequiredViewAsType(source, R.id.hint, "field 'mCodeHint'", TextView.class);
    view = Utils.findRequiredView(source, R.id.back, "method 'onBackClick'");
    backView = view;
    // ButterKnife's debouncing listener ignores rapid repeat clicks, and the activity still
    // applies its own isClickAllowed check.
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
    VerificationActivity target = this.target;
    // target doubles as the bound flag: it is nulled on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCodeText = null;
    target.mCodeHint = null;

    // Removing the listeners drops their references to the activity.
    backView.setOnClickListener(null);
    backView = null;
    sendView.setOnClickListener(null);
    sendView = null;
  }
}
