/*
 * Binds BalanceDetailsFragment's fifteen view fields and three click handlers to views under a
 * given root, and clears them in unbind. The constructor fills the fields first, then attaches
 * debounced listeners for back, pay_scretch and subscription. unbind nulls the target reference,
 * every field and every listener. Each lookup is required, so the fragment layout must contain
 * every id or the constructor throws.
 */
package com.sytalor.sosbutton.ui.category;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sytalor.sosbutton.R;

public class BalanceDetailsFragment_ViewBinding implements Unbinder {
  private BalanceDetailsFragment target;

  /**
   * The three clickable views are kept only so unbind can remove their listeners; the fragment
   * never sees them.
   */
  private View backView;

  private View payScretchView;

  private View subscriptionView;

  public BalanceDetailsFragment_ViewBinding(final BalanceDetailsFragment target, View source) {
    this.target = target;

    View view;
    target.mPaidLayout = Utils.findRequiredViewAsType(source, R.id.paid_layout, "field 'mPaidLayout'", LinearLayout.class);
    target.mPaid = Utils.findRequiredViewAsType(source, R.id.paid, "field 'mPaid'", TextView.class);
    target.mBalance = Utils.findRequiredViewAsType(source, R.id.balance, "field 'mBalance'", TextView.class);
    target.mAccountLayout = Utils.findRequiredViewAsType(source, R.id.account_layout, "field 'mAccountLayout'", LinearLayout.class);
    target.mAccount = Utils.findRequiredViewAsType(source, R.id.account, "field 'mAccount'", TextView.class);
    target.mTotal = Utils.findRequiredViewAsType(source, R.id.total, "field 'mTotal'", TextView.class);
    target.mSecurityDeparturesLayout = Utils.findRequiredViewAsType(source, R.id.security_departures_layout, "field 'mSecurityDeparturesLayout'", LinearLayout.class);
    target.mSecurityDepartures = Utils.findRequiredViewAsType(source, R.id.security_departures, "field 'mSecurityDepartures'", TextView.class);
    target.mDeviceLayout = Utils.findRequiredViewAsType(source, R.id.devices_layout, "field 'mDeviceLayout'", LinearLayout.class);
    target.mDeviceTitle = Utils.findRequiredViewAsType(source, R.id.devices_title, "field 'mDeviceTitle'", TextView.class);
    target.mDevice = Utils.findRequiredViewAsType(source, R.id.devices, "field 'mDevice'", TextView.class);
    target.mChangedTarifLayout = Utils.findRequiredViewAsType(source, R.id.changed_tarif_layout, "field 'mChangedTarifLayout'", LinearLayout.class);
    target.mChangedTarif = Utils.findRequiredViewAsType(source, R.id.changed_tarif, "field 'mChangedTarif'", TextView.class);
    // subscription_text is the label the fragment rewrites; the click goes to the separate
    // subscription view below.
    target.mSubscriptionButton = Utils.findRequiredViewAsType(source, R.id.subscription_text, "field 'mSubscriptionButton'", TextView.class);
    target.mHeaderTitle = Utils.findRequiredViewAsType(source, R.id.header_title, "field 'mHeaderTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.back, "method 'onBackClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
    // pay_scretch calls onPayScretchClicked, which opens the code payment fragment or mode
    // selection.
    view = Utils.findRequiredView(source, R.id.pay_scretch, "method 'onPayScretchClicked'");
    payScretchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPayScretchClicked();
      }
    });
    // subscription calls onPayClicked, whose target depends on isEnabled and hasNote.
    view = Utils.findRequiredView(source, R.id.subscription, "method 'onPayClicked'");
    subscriptionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPayClicked();
      }
    });
  }

  @Override
  public void unbind() {
    BalanceDetailsFragment target = this.target;
    // target doubles as the bound flag: a second unbind finds it null and throws before touching
    // any view.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops references to the destroyed view hierarchy; if showItemSummary ran
    // after this, it would hit null and its try would log the error.
    target.mPaidLayout = null;
    target.mPaid = null;
    target.mBalance = null;
    target.mAccountLayout = null;
    target.mAccount = null;
    target.mTotal = null;
    target.mSecurityDeparturesLayout = null;
    target.mSecurityDepartures = null;
    target.mDeviceLayout = null;
    target.mDeviceTitle = null;
    target.mDevice = null;
    target.mChangedTarifLayout = null;
    target.mChangedTarif = null;
    target.mSubscriptionButton = null;
    target.mHeaderTitle = null;

    // Listeners are removed after the fields are cleared; a second pass would find these views
    // null, which the check above prevents.
    backView.setOnClickListener(null);
    backView = null;
    payScretchView.setOnClickListener(null);
    payScretchView = null;
    subscriptionView.setOnClickListener(null);
    subscriptionView = null;
  }
}
