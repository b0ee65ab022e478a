/*
 * Binds PaymentHistoryFragment's header, history list, swipe-refresh layout and empty-state views
 * into its fields and sends debounced taps on the back view to onBackClick. Each lookup is by id
 * within the source view and requires the view to exist with the stated type. unbind may be called
 * once; it nulls the same fields and detaches the back listener, so the fragment keeps no view
 * references once its view is gone.
 */
package com.sytalor.sosbutton.ui.category;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sytalor.sosbutton.R;

public class PaymentHistoryFragment_ViewBinding implements Unbinder {
  private PaymentHistoryFragment target;

  /**
   * Stored so unbind can clear the listener the constructor sets.
   */
  private View viewBack;

  public PaymentHistoryFragment_ViewBinding(final PaymentHistoryFragment target, View source) {
    this.target = target;

    View view;
    target.mHeaderTitle = Utils.findRequiredViewAsType(source, R.id.header_title, "field 'mHeaderTitle'", TextView.class);
    target.mHistoryRecycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mHistoryRecycler'", RecyclerView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    target.mEmptyContentContainer = Utils.findRequiredViewAsType(source, R.id.empty_content, "field 'mEmptyContentContainer'", LinearLayout.class);
    target.mEmptyContentTitle = Utils.findRequiredViewAsType(source, R.id.empty_content_title, "field 'mEmptyContentTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.back, "method 'onBackClick'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackClick();
      }
    });
  }

  @Override
  public void unbind() {
    PaymentHistoryFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the target first is what makes a repeated unbind throw at the check above.
    this.target = null;

    target.mHeaderTitle = null;
    // After this the fragment's onDestroy null check on the recycler skips its adapter reset.
    target.mHistoryRecycler = null;
    target.mRefreshLayout = null;
    target.mEmptyContentContainer = null;
    target.mEmptyContentTitle = null;

    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
