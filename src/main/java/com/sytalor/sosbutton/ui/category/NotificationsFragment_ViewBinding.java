/*
 * Binds NotificationsFragment's header title, notification list, swipe-refresh layout and
 * empty-state views into its fields, and connects the back view to its onBackClick method. The
 * constructor looks up each view by id inside the given source view and fails when one is absent
 * or has the wrong type. unbind undoes every assignment, and the target reference records whether
 * it has already run.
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

public class NotificationsFragment_ViewBinding implements Unbinder {
  private NotificationsFragment target;

  /**
   * Kept only so unbind can remove the click listener it attached.
   */
  private View viewBack;

  public NotificationsFragment_ViewBinding(final NotificationsFragment target, View source) {
    this.target = target;

    View view;
    target.mHeaderTitle = Utils.findRequiredViewAsType(source, R.id.header_title, "field 'mHeaderTitle'", TextView.class);
    target.mNotificationsRecycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mNotificationsRecycler'", RecyclerView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    target.mEmptyContentContainer = Utils.findRequiredViewAsType(source, R.id.empty_content, "field 'mEmptyContentContainer'", LinearLayout.class);
    target.mEmptyContentTitle = Utils.findRequiredViewAsType(source, R.id.empty_content_title, "field 'mEmptyContentTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.back, "method 'onBackClick'");
    viewBack = view;
    // The debouncing listener drops taps that arrive before the previous tap has finished
    // dispatching, so a quick double tap runs onBackClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackClick();
      }
    });
  }

  @Override
  public void unbind() {
    NotificationsFragment target = this.target;
    // A null target means unbind already ran, so a second call fails here rather than
    // dereferencing the nulled viewBack.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHeaderTitle = null;
    target.mNotificationsRecycler = null;
    target.mRefreshLayout = null;
    target.mEmptyContentContainer = null;
    target.mEmptyContentTitle = null;

    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
