/*
 * Wires a ButtonsAdapter row's views into its holder's fields and clears them again. The
 * constructor looks up each view by id under the row's root and casts it to the field's type. It
 * also routes clicks on the container view to the holder's onClick through a debouncing listener.
 * unbind() may run once after construction: it nulls every field, detaches the click listener and
 * drops the saved container, and a second call throws IllegalStateException.
 */
package com.sytalor.sosbutton.ui.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sytalor.sosbutton.R;

public class ButtonsAdapter$ViewHolderPayment_ViewBinding implements Unbinder {
   private ButtonsAdapter.ViewHolderPayment target;
   private View viewContainer;

   /**
    * Each Utils lookup throws as soon as an id is absent from source, and the quoted text names
    * the field or method that needed it, so the row layout must hold all eleven views.
    */
   public ButtonsAdapter$ViewHolderPayment_ViewBinding(final ButtonsAdapter.ViewHolderPayment target, View source) {
      this.target = target;
      target.mMainContainer = Utils.findRequiredViewAsType(source, R.id.main_container, "field 'mMainContainer'", LinearLayout.class);
      View view = Utils.findRequiredView(source, R.id.container, "field 'mContainer' and method 'onClick'");
      target.mContainer = Utils.castView(view, R.id.container, "field 'mContainer'", LinearLayout.class);
      // The view is saved so unbind() can remove the click listener from this exact view after the
      // holder's fields are nulled.
      this.viewContainer = view;
      // DebouncingOnClickListener drops clicks that arrive while an earlier one is still being
      // dispatched, so a quick double tap reaches onClick once.
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View p0) {
            target.onClick();
         }
      });
      target.mMainButtonTitle = Utils.findRequiredViewAsType(source, R.id.main_button_title, "field 'mMainButtonTitle'", TextView.class);
      target.mAvatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'mAvatar'", ImageView.class);
      target.mAvatarBorder = Utils.findRequiredViewAsType(source, R.id.avatar_border, "field 'mAvatarBorder'", ImageView.class);
      target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", TextView.class);
      target.mAlarm = Utils.findRequiredViewAsType(source, R.id.alarm, "field 'mAlarm'", TextView.class);
      target.mButtonType = Utils.findRequiredViewAsType(source, R.id.button_type, "field 'mButtonType'", TextView.class);
      target.mDeviceName = Utils.findRequiredViewAsType(source, R.id.device_name, "field 'mDeviceName'", TextView.class);
      target.mStatusIcon = Utils.findRequiredViewAsType(source, R.id.icon_status, "field 'mStatusIcon'", ImageView.class);
      target.mStatus = Utils.findRequiredViewAsType(source, R.id.status, "field 'mStatus'", TextView.class);
   }

   @Override
   public void unbind() {
      ButtonsAdapter.ViewHolderPayment target = this.target;
      if (target == null) {
         throw new IllegalStateException("Bindings already cleared.");
      } else {
         // Nulling target before anything else is what makes a repeated unbind() fail the null
         // check above.
         this.target = null;
         target.mMainContainer = null;
         target.mContainer = null;
         target.mMainButtonTitle = null;
         target.mAvatar = null;
         target.mAvatarBorder = null;
         target.mName = null;
         target.mAlarm = null;
         target.mButtonType = null;
         target.mDeviceName = null;
         target.mStatusIcon = null;
         target.mStatus = null;
         // Removing the listener drops the anonymous class's captured reference to target, so the
         // row view no longer keeps the holder reachable.
         this.viewContainer.setOnClickListener(null);
         this.viewContainer = null;
      }
   }
}
