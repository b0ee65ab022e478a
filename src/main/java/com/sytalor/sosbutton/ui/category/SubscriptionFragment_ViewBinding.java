/*
 * Connects a SubscriptionFragment to its layout: the constructor fills the header, list and
 * refresh-layout fields and routes taps on back, cancel-subscription and add-card to the
 * fragment's click methods through debounced listeners. unbind clears those fields and listeners
 * and can be called only once.
 */
package com.sytalor.sosbutton.ui.category;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sytalor.sosbutton.R;

public class SubscriptionFragment_ViewBinding implements Unbinder {
  private SubscriptionFragment target;

  private View viewBack;

  private View viewCancelSubscription;

  private View viewAddCard;

  /**
   * Each lookup throws IllegalStateException if its id is missing from the layout, so all six ids
   * must exist for binding to finish.
   */
  public SubscriptionFragment_ViewBinding(final SubscriptionFragment target, View source) {
    this.target = target;

    View view;
    target.mHeaderTitle = Utils.findRequiredViewAsType(source, R.id.header_title, "field 'mHeaderTitle'", TextView.class);
    target.mCardsRecycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mCardsRecycler'", RecyclerView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    // The three tapped views are kept only so unbind can detach their listeners, which hold the
    // fragment; the fragment has no field for them.
    view = Utils.findRequiredView(source, R.id.back, "method 'onBackClick'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_subscription, "method 'onCancelSubscriptionClick'");
    viewCancelSubscription = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelSubscriptionClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.add_card, "method 'onAddCardClick'");
    viewAddCard = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddCardClick();
      }
    });
  }

  @Override
  public void unbind() {
    SubscriptionFragment target = this.target;
    // A second unbind throws here, since the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHeaderTitle = null;
    target.mCardsRecycler = null;
    target.mRefreshLayout = null;

    viewBack.setOnClickListener(null);
    viewBack = null;
    viewCancelSubscription.setOnClickListener(null);
    viewCancelSubscription = null;
    viewAddCard.setOnClickListener(null);
    viewAddCard = null;
  }
}
