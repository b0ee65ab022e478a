/*
 * Connects EditPaymentDialog to its layout. The constructor fills mSumText and sends clicks on pay
 * and cancel to the dialog's handlers through debouncing listeners. unbind nulls the field and
 * detaches both listeners, and it throws if it is called twice.
 */
package com.sytalor.sosbutton.ui.dialogs;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sytalor.sosbutton.R;

public class EditPaymentDialog_ViewBinding implements Unbinder {
  private EditPaymentDialog target;

  private View payView;

  private View cancelView;

  public EditPaymentDialog_ViewBinding(final EditPaymentDialog target, View source) {
    this.target = target;

    View view;
    // Throws at bind time if the layout has no sum view or if that view is not an EditText.
    target.mSumText = Utils.findRequiredViewAsType(source, R.id.sum, "field 'mSumText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.pay, "method 'onPayClicked'");
    payView = view;
    // The debouncing listener drops a repeat click that arrives before it re-enables on the main
    // thread, so a double tap pays once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPayClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel, "method 'onCancelClicked'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClicked();
      }
    });
  }

  @Override
  public void unbind() {
    EditPaymentDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the views are detached, so a second unbind fails on the check above.
    this.target = null;

    target.mSumText = null;

    payView.setOnClickListener(null);
    payView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
