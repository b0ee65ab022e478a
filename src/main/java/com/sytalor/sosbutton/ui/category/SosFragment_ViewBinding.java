/*
 * Connects an SosFragment to its inflated layout: the constructor looks up each required view by
 * id, writes it into the fragment's fields, and attaches listeners that forward clicks and touches
 * to the fragment's handler methods. Views that carry a listener are also kept in this object's
 * own fields, because unbind needs them to detach those listeners after the fragment's fields are
 * cleared. The object is built once against the fragment's root view and unbound once; a second
 * unbind throws. Between the two calls the fragment's view fields are non-null; afterwards they
 * are all null.
 */
package com.sytalor.sosbutton.ui.category;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.gms.maps.MapView;
import com.sytalor.sosbutton.R;

public class SosFragment_ViewBinding implements Unbinder {
  /**
   * Fragment being bound; unbind sets it to null, and that null is how a repeated unbind is
   * detected.
   */
  private SosFragment target;

  /**
   * Each view field here holds one view that received a listener, so unbind can remove it; views
   * bound only as fragment fields are not kept here.
   */
  private View viewDebtButton;

  private View viewAccessibilityButton;

  private View viewMenu;

  private View viewSos;

  private View viewCall;

  private View viewInfoLayout;

  private View viewClarifyLocation;

  private View viewTelegram;

  private View viewViber;

  private View viewWhatsapp;

  private View viewPermissionButton;

  /**
   * Lint's clickable-view accessibility warning is suppressed because the sos view gets a raw
   * touch listener below with no performClick call.
   */
  @SuppressLint("ClickableViewAccessibility")
  public SosFragment_ViewBinding(final SosFragment target, View source) {
    this.target = target;

    // Reused for each view that both fills a field and gets a listener, so the same found instance
    // is cast, stored and wired.
    View view;
    // findRequiredViewAsType throws IllegalStateException when the id is absent from the layout or
    // the view has another type, and the quoted text names the field in that message; a layout
    // missing any of these ids fails here rather than later with a null field.
    target.mSosContainer = Utils.findRequiredViewAsType(source, R.id.sos_container, "field 'mSosContainer'", LinearLayout.class);
    target.mAlarmContainer = Utils.findRequiredViewAsType(source, R.id.alarm_container, "field 'mAlarmContainer'", LinearLayout.class);
    target.mEmptyPermissionContainer = Utils.findRequiredViewAsType(source, R.id.empty_permission, "field 'mEmptyPermissionContainer'", LinearLayout.class);
    target.mEmptyDebtContainer = Utils.findRequiredViewAsType(source, R.id.empty_debt, "field 'mEmptyDebtContainer'", LinearLayout.class);
    target.mEmptyAlarmEnabledContainer = Utils.findRequiredViewAsType(source, R.id.empty_alarm_enabled, "field 'mEmptyAlarmEnabledContainer'", LinearLayout.class);
    target.mAccesibilityAlarmEnabledTitle = Utils.findRequiredViewAsType(source, R.id.accesibility_alarm_enabled_title, "field 'mAccesibilityAlarmEnabledTitle'", TextView.class);
    target.mAccesibilityAlarmEnabledSubitle = Utils.findRequiredViewAsType(source, R.id.accesibility_alarm_enabled_subtitle, "field 'mAccesibilityAlarmEnabledSubitle'", TextView.class);
    target.mDebtTitle = Utils.findRequiredViewAsType(source, R.id.debt_title, "field 'mDebtTitle'", TextView.class);
    target.mDebtSubitle = Utils.findRequiredViewAsType(source, R.id.debt_subtitle, "field 'mDebtSubitle'", TextView.class);
    // findRequiredView and castView are split so one found view serves both the field and the
    // click handler, as the description string says.
    view = Utils.findRequiredView(source, R.id.debt_button, "field 'mDebtBalanceButton' and method 'onPayDebtClicked'");
    target.mDebtBalanceButton = Utils.castView(view, R.id.debt_button, "field 'mDebtBalanceButton'", LinearLayout.class);
    viewDebtButton = view;
    // DebouncingOnClickListener drops a click that comes before the re-enable it posts to the main
    // thread has run; this is shared by all debounced views, so two buttons tapped in the same
    // frame fire only the first handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPayDebtClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.accesibility_alarm_enabled_button, "field 'mAccesibilityBalanceButton' and method 'onPayAlarmDisabledClicked'");
    target.mAccesibilityBalanceButton = Utils.castView(view, R.id.accesibility_alarm_enabled_button, "field 'mAccesibilityBalanceButton'", LinearLayout.class);
    viewAccessibilityButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPayAlarmDisabledClicked();
      }
    });
    target.mContainer = Utils.findRequiredViewAsType(source, R.id.container, "field 'mContainer'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.menu, "field 'mMenu' and method 'onMenuClicked'");
    target.mMenu = Utils.castView(view, R.id.menu, "field 'mMenu'", ImageView.class);
    viewMenu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMenuClicked();
      }
    });
    // The sos view gets a touch listener rather than a click listener, so it is not debounced and
    // sees every down, move and up event.
    view = Utils.findRequiredView(source, R.id.sos, "field 'mSosButton' and method 'onSosButtonTouch'");
    target.mSosButton = Utils.castView(view, R.id.sos, "field 'mSosButton'", LinearLayout.class);
    viewSos = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // The fragment's return value decides whether the event is consumed; false lets the view's
        // own handling go on.
        return target.onSosButtonTouch(event);
      }
    });
    view = Utils.findRequiredView(source, R.id.call, "field 'mSosCall' and method 'onCallCenterClicked'");
    target.mSosCall = Utils.castView(view, R.id.call, "field 'mSosCall'", ImageView.class);
    viewCall = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCallCenterClicked();
      }
    });
    target.mCommentEditText = Utils.findRequiredViewAsType(source, R.id.info, "field 'mCommentEditText'", TextView.class);
    target.mPermissionWarning = Utils.findRequiredViewAsType(source, R.id.permission_warning, "field 'mPermissionWarning'", TextView.class);
    target.mMapView = Utils.findRequiredViewAsType(source, R.id.view_map, "field 'mMapView'", MapView.class);
    // This view and the remaining ones are looked up only to attach a handler; the fragment has no
    // field for them.
    view = Utils.findRequiredView(source, R.id.info_layout, "method 'onCommentClicked'");
    viewInfoLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCommentClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.clarify_location, "method 'onClarifyLocationClicked'");
    viewClarifyLocation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClarifyLocationClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.telegram, "method 'onTelegramClicked'");
    viewTelegram = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTelegramClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.viber, "method 'onViberClicked'");
    viewViber = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViberClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.whatsapp, "method 'onWhatsappClicked'");
    viewWhatsapp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onWhatsappClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.permission_button, "method 'onPermissionSettingsClicked'");
    viewPermissionButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPermissionSettingsClicked();
      }
    });
  }

  /**
   * Call once, after the constructor; target is detached first so a second call hits the check
   * below.
   */
  @Override
  public void unbind() {
    SosFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's view references lets the view hierarchy be released while the
    // fragment object lives on.
    target.mSosContainer = null;
    target.mAlarmContainer = null;
    target.mEmptyPermissionContainer = null;
    target.mEmptyDebtContainer = null;
    target.mEmptyAlarmEnabledContainer = null;
    target.mAccesibilityAlarmEnabledTitle = null;
    target.mAccesibilityAlarmEnabledSubitle = null;
    target.mDebtTitle = null;
    target.mDebtSubitle = null;
    target.mDebtBalanceButton = null;
    target.mAccesibilityBalanceButton = null;
    target.mContainer = null;
    target.mMenu = null;
    target.mSosButton = null;
    target.mSosCall = null;
    target.mCommentEditText = null;
    target.mPermissionWarning = null;
    target.mMapView = null;

    // Each listener removed here captured target, so leaving it on a view would keep the fragment
    // reachable through that view.
    viewDebtButton.setOnClickListener(null);
    viewDebtButton = null;
    viewAccessibilityButton.setOnClickListener(null);
    viewAccessibilityButton = null;
    viewMenu.setOnClickListener(null);
    viewMenu = null;
    // Matching the constructor, the sos view has its touch listener cleared, not a click listener.
    viewSos.setOnTouchListener(null);
    viewSos = null;
    viewCall.setOnClickListener(null);
    viewCall = null;
    viewInfoLayout.setOnClickListener(null);
    viewInfoLayout = null;
    viewClarifyLocation.setOnClickListener(null);
    viewClarifyLocation = null;
    viewTelegram.setOnClickListener(null);
    viewTelegram = null;
    viewViber.setOnClickListener(null);
    viewViber = null;
    viewWhatsapp.setOnClickListener(null);
    viewWhatsapp = null;
    viewPermissionButton.setOnClickListener(null);
    viewPermissionButton = null;
  }
}
