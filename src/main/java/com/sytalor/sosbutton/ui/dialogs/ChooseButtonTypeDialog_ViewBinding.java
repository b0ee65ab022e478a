/*
 * Connects ChooseButtonTypeDialog to its layout. The constructor looks up the hint and the three
 * buttons by id and sends each button's clicks to the matching handler on the dialog. unbind
 * undoes all of this and may run only once; afterwards the dialog's mHint is null.
 */
package com.sytalor.sosbutton.ui.dialogs;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sytalor.sosbutton.R;

public class ChooseButtonTypeDialog_ViewBinding implements Unbinder {
  private ChooseButtonTypeDialog target;

  private View virtualView;

  private View physicalView;

  private View cancelView;

  public ChooseButtonTypeDialog_ViewBinding(final ChooseButtonTypeDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view is not a TextView, so a
    // broken layout fails at bind time and not on first use.
    target.mHint = Utils.findRequiredViewAsType(source, R.id.hint, "field 'mHint'", TextView.class);
    view = Utils.findRequiredView(source, R.id.virtual, "method 'onVirtualClicked'");
    virtualView = view;
    // ButterKnife's debouncing listener drops a repeat click that arrives before it re-enables
    // itself on the main thread. The handler's own isClickAllowed check applies as well.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVirtualClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.physical, "method 'onPhysicalClicked'");
    physicalView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPhysicalClicked();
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
    ChooseButtonTypeDialog target = this.target;
    // A second call throws. The target is cleared first, so the binding no longer refers to the
    // dialog even while it is detaching the views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHint = null;

    virtualView.setOnClickListener(null);
    virtualView = null;
    physicalView.setOnClickListener(null);
    physicalView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
