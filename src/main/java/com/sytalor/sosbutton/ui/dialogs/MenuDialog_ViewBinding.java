/*
 * Connects MenuDialog's edit, logout and cancel views to its click handlers through debouncing
 * listeners. unbind detaches all three listeners, and it may run only once.
 */
package com.sytalor.sosbutton.ui.dialogs;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sytalor.sosbutton.R;

public class MenuDialog_ViewBinding implements Unbinder {
  private MenuDialog target;

  private View editView;

  private View logoutView;

  private View cancelView;

  public MenuDialog_ViewBinding(final MenuDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout lacks the edit view, so a missing id fails at bind
    // time.
    view = Utils.findRequiredView(source, R.id.edit, "method 'onEditClicked'");
    editView = view;
    // The debouncing listener ignores a repeat tap that arrives before it re-enables on the main
    // thread.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.logout, "method 'onLogoutClicked'");
    logoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLogoutClicked();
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
    // This binding sets no fields on the dialog, so unbind only checks, clears target and detaches
    // the listeners. A second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    editView.setOnClickListener(null);
    editView = null;
    logoutView.setOnClickListener(null);
    logoutView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
