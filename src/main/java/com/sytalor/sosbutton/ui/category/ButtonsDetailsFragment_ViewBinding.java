/*
 * Connects ButtonsDetailsFragment's layout to its thirteen view fields and wires the back and edit
 * views to onBackClick and onEditClicked through debouncing click listeners. unbind reverses this
 * once: it nulls the fragment's fields, removes both listeners and drops its own view references.
 */
package com.sytalor.sosbutton.ui.category;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sytalor.sosbutton.R;

public class ButtonsDetailsFragment_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and unbind, which uses it to detect a repeated call.
   */
  private ButtonsDetailsFragment target;

  private View viewBack;

  private View viewEdit;

  public ButtonsDetailsFragment_ViewBinding(final ButtonsDetailsFragment target, View source) {
    this.target = target;

    View view;
    // Every id must exist in source with the declared type, or the lookup throws with the quoted
    // field name in its message.
    target.mSecurityDeparturesCount = Utils.findRequiredViewAsType(source, R.id.security_departures_count_text, "field 'mSecurityDeparturesCount'", TextView.class);
    target.mButtonType = Utils.findRequiredViewAsType(source, R.id.button_type, "field 'mButtonType'", TextView.class);
    target.mDeviceName = Utils.findRequiredViewAsType(source, R.id.device_name, "field 'mDeviceName'", TextView.class);
    target.mDeviceNameLayout = Utils.findRequiredViewAsType(source, R.id.device_name_layout, "field 'mDeviceNameLayout'", LinearLayout.class);
    target.mButtonInfo = Utils.findRequiredViewAsType(source, R.id.button_info, "field 'mButtonInfo'", TextView.class);
    target.mButtonInfoLayout = Utils.findRequiredViewAsType(source, R.id.button_info_layout, "field 'mButtonInfoLayout'", LinearLayout.class);
    target.mAvatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'mAvatar'", ImageView.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", TextView.class);
    target.mStatus = Utils.findRequiredViewAsType(source, R.id.button_status, "field 'mStatus'", TextView.class);
    target.mBatteryLayout = Utils.findRequiredViewAsType(source, R.id.battery_layout, "field 'mBatteryLayout'", LinearLayout.class);
    target.mBattery = Utils.findRequiredViewAsType(source, R.id.battery, "field 'mBattery'", TextView.class);
    target.mChangedTarifLayout = Utils.findRequiredViewAsType(source, R.id.changed_tarif_layout, "field 'mChangedTarifLayout'", LinearLayout.class);
    target.mChangedTarif = Utils.findRequiredViewAsType(source, R.id.changed_tarif, "field 'mChangedTarif'", TextView.class);
    // back and edit have no fragment fields, so these references exist only for unbind.
    view = Utils.findRequiredView(source, R.id.back, "method 'onBackClick'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.edit, "method 'onEditClicked'");
    viewEdit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ButtonsDetailsFragment target = this.target;
    // A repeated unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSecurityDeparturesCount = null;
    target.mButtonType = null;
    target.mDeviceName = null;
    target.mDeviceNameLayout = null;
    target.mButtonInfo = null;
    target.mButtonInfoLayout = null;
    target.mAvatar = null;
    target.mName = null;
    target.mStatus = null;
    target.mBatteryLayout = null;
    target.mBattery = null;
    target.mChangedTarifLayout = null;
    target.mChangedTarif = null;

    // Clearing the listeners lets the views drop the anonymous listeners that point at the
    // fragment.
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewEdit.setOnClickListener(null);
    viewEdit = null;
  }
}
