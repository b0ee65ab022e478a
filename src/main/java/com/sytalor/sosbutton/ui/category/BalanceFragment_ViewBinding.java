/*
 * Connects BalanceFragment's layout to its fields and tap handlers: the constructor looks up each
 * required view by id in source, assigns it to the fragment's field, and wires six clickable views
 * to the matching fragment methods through debouncing click listeners. The clickable views are
 * kept in fields so unbind can remove their listeners, and unbind clears the fragment's view
 * fields and may be called only once per binding.
 */
package com.sytalor.sosbutton.ui.category;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sytalor.sosbutton.R;

public class BalanceFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; a null value marks the bindings as already
   * cleared.
   */
  private BalanceFragment target;

  private View viewBilling;

  private View viewBack;

  private View viewBalance;

  private View viewTarif;

  private View viewPayScretch;

  private View viewSubscription;

  public BalanceFragment_ViewBinding(final BalanceFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws, with a message naming the given field or method, when the id is absent
    // from source or the view has another type, so every id here must exist in the layout.
    target.mHeaderTitle = Utils.findRequiredViewAsType(source, R.id.header_title, "field 'mHeaderTitle'", TextView.class);
    target.mTarifName = Utils.findRequiredViewAsType(source, R.id.tarif_name, "field 'mTarifName'", TextView.class);
    target.mTarifPaidTitle = Utils.findRequiredViewAsType(source, R.id.paid_title, "field 'mTarifPaidTitle'", TextView.class);
    target.mTarifPaidValue = Utils.findRequiredViewAsType(source, R.id.paid_value, "field 'mTarifPaidValue'", TextView.class);
    target.mSubscriptionButton = Utils.findRequiredViewAsType(source, R.id.subscription_text, "field 'mSubscriptionButton'", TextView.class);
    target.mSecurityDeparturesCount = Utils.findRequiredViewAsType(source, R.id.security_departures_count_text, "field 'mSecurityDeparturesCount'", TextView.class);
    target.mBalance = Utils.findRequiredViewAsType(source, R.id.balance_text, "field 'mBalance'", TextView.class);
    target.mBilling = Utils.findRequiredViewAsType(source, R.id.billing_text, "field 'mBilling'", TextView.class);
    // The billing row is both a field and a click target, so it is found once, cast to
    // LinearLayout for mBillingLayout and also given the onBillingClicked listener.
    view = Utils.findRequiredView(source, R.id.billing, "field 'mBillingLayout' and method 'onBillingClicked'");
    target.mBillingLayout = Utils.castView(view, R.id.billing, "field 'mBillingLayout'", LinearLayout.class);
    viewBilling = view;
    // The debouncing listener drops a click that arrives right after another, on top of the
    // fragment's own isClickAllowed check.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBillingClicked();
      }
    });
    target.mChangedTarifLayout = Utils.findRequiredViewAsType(source, R.id.changed_tarif_layout, "field 'mChangedTarifLayout'", LinearLayout.class);
    target.mChangedTarif = Utils.findRequiredViewAsType(source, R.id.changed_tarif, "field 'mChangedTarif'", TextView.class);
    // Back, balance, tarif, pay_scretch and subscription have no field in the fragment; they are
    // kept here only so their listeners can be cleared.
    view = Utils.findRequiredView(source, R.id.back, "method 'onBackClick'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.balance, "method 'onPaymentHistoryClicked'");
    viewBalance = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPaymentHistoryClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.tarif, "method 'onTarifClicked'");
    viewTarif = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTarifClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.pay_scretch, "method 'onPayScretchClicked'");
    viewPayScretch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPayScretchClicked();
      }
    });
    // The click goes on the subscription container, while its label subscription_text was bound
    // above as mSubscriptionButton.
    view = Utils.findRequiredView(source, R.id.subscription, "method 'onPayClicked'");
    viewSubscription = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPayClicked();
      }
    });
  }

  @Override
  public void unbind() {
    BalanceFragment target = this.target;
    // A second unbind throws IllegalStateException, because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHeaderTitle = null;
    target.mTarifName = null;
    target.mTarifPaidTitle = null;
    target.mTarifPaidValue = null;
    target.mSubscriptionButton = null;
    target.mSecurityDeparturesCount = null;
    target.mBalance = null;
    target.mBilling = null;
    target.mBillingLayout = null;
    target.mChangedTarifLayout = null;
    target.mChangedTarif = null;

    // Removing the listeners stops these views from holding the fragment through the anonymous
    // listener classes.
    viewBilling.setOnClickListener(null);
    viewBilling = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewBalance.setOnClickListener(null);
    viewBalance = null;
    viewTarif.setOnClickListener(null);
    viewTarif = null;
    viewPayScretch.setOnClickListener(null);
    viewPayScretch = null;
    viewSubscription.setOnClickListener(null);
    viewSubscription = null;
  }
}
