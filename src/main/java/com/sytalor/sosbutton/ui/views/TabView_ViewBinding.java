package com.sytalor.sosbutton.ui.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sytalor.sosbutton.R;

/**
 * Holds TabView's views and click handlers for the layout passed to ButterKnife.bind. ButterKnife
 * finds it by the TabView_ViewBinding name.
 */
public class TabView_ViewBinding implements Unbinder {
  private TabView target;

  /**
   * The clickable views are kept so unbind can detach their listeners.
   */
  private View tabButtonView;

  private View tabSosView;

  private View tabOtherView;

  public TabView_ViewBinding(final TabView target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws IllegalStateException, naming the field, if the id is missing or
    // has the wrong type.
    target.mTabButtonImg = Utils.findRequiredViewAsType(source, R.id.tab_button_img, "field 'mTabButtonImg'", ImageView.class);
    target.mTabButtonText = Utils.findRequiredViewAsType(source, R.id.tab_button_text, "field 'mTabButtonText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tab_button, "field 'mTabButton' and method 'tabButtonClicked'");
    target.mTabButton = Utils.castView(view, R.id.tab_button, "field 'mTabButton'", LinearLayout.class);
    tabButtonView = view;
    // ButterKnife's debouncing listener drops a further click on any such listener until the main
    // thread runs its next posted task.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.tabButtonClicked();
      }
    });
    target.mTabSosImg = Utils.findRequiredViewAsType(source, R.id.tab_sos_img, "field 'mTabSosImg'", ImageView.class);
    target.mTabSosText = Utils.findRequiredViewAsType(source, R.id.tab_sos_text, "field 'mTabSosText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tab_sos, "field 'mTabSos' and method 'tabSosClicked'");
    target.mTabSos = Utils.castView(view, R.id.tab_sos, "field 'mTabSos'", LinearLayout.class);
    tabSosView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.tabSosClicked();
      }
    });
    target.mTabOtherImg = Utils.findRequiredViewAsType(source, R.id.tab_other_img, "field 'mTabOtherImg'", ImageView.class);
    target.mTabOtherText = Utils.findRequiredViewAsType(source, R.id.tab_other_text, "field 'mTabOtherText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tab_other, "field 'mTabOther' and method 'tabOtherClicked'");
    target.mTabOther = Utils.castView(view, R.id.tab_other, "field 'mTabOther'", LinearLayout.class);
    tabOtherView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.tabOtherClicked();
      }
    });
    target.mBadgeLayout = Utils.findRequiredViewAsType(source, R.id.badge_layout, "field 'mBadgeLayout'", LinearLayout.class);
    target.mBadge = Utils.findRequiredViewAsType(source, R.id.badge, "field 'mBadge'", TextView.class);
  }

  @Override
  public void unbind() {
    TabView target = this.target;
    // Clearing target first makes a second unbind fail fast.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabButtonImg = null;
    target.mTabButtonText = null;
    target.mTabButton = null;
    target.mTabSosImg = null;
    target.mTabSosText = null;
    target.mTabSos = null;
    target.mTabOtherImg = null;
    target.mTabOtherText = null;
    target.mTabOther = null;
    target.mBadgeLayout = null;
    target.mBadge = null;

    // Removes the listeners so the views no longer call into the unbound TabView.
    tabButtonView.setOnClickListener(null);
    tabButtonView = null;
    tabSosView.setOnClickListener(null);
    tabSosView = null;
    tabOtherView.setOnClickListener(null);
    tabOtherView = null;
  }
}
