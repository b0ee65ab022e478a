/*
 * Binds a CardsAdapter row's views to its holder's fields and routes three kinds of click to it. A
 * tap on delete goes to onDeleteClick, a tap on pay goes to onPayClick, and a tap on the status
 * view goes to onClick. The status view is clicked but never stored in a field, so the holder
 * reaches it only through this class. Each clickable view is saved so unbind() can remove its
 * listener. unbind() nulls all seven fields and may run only once; a second call throws
 * IllegalStateException.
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

public class CardsAdapter$ViewHolderPayment_ViewBinding implements Unbinder {
   private CardsAdapter.ViewHolderPayment target;
   private View viewDelete;
   private View viewPay;
   private View viewStatus;

   /**
    * The lookups run in a fixed order and throw at the first id absent from source, so the row
    * fails here if the layout lacks any of the eight ids.
    */
   public CardsAdapter$ViewHolderPayment_ViewBinding(final CardsAdapter.ViewHolderPayment target, View source) {
      this.target = target;
      target.mContainer = Utils.findRequiredViewAsType(source, R.id.container, "field 'mContainer'", LinearLayout.class);
      target.mCardPan = Utils.findRequiredViewAsType(source, R.id.card_pan, "field 'mCardPan'", TextView.class);
      target.mStatusIcon = Utils.findRequiredViewAsType(source, R.id.icon_status, "field 'mStatusIcon'", ImageView.class);
      View view = Utils.findRequiredView(source, R.id.delete, "field 'mDeleteButton' and method 'onDeleteClick'");
      target.mDeleteButton = Utils.castView(view, R.id.delete, "field 'mDeleteButton'", LinearLayout.class);
      this.viewDelete = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View p0) {
            target.onDeleteClick();
         }
      });
      // The local view is reused for each clickable view, so its value is saved into viewPay
      // before the next lookup overwrites it.
      view = Utils.findRequiredView(source, R.id.pay, "field 'mPayButton' and method 'onPayClick'");
      target.mPayButton = Utils.castView(view, R.id.pay, "field 'mPayButton'", LinearLayout.class);
      this.viewPay = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View p0) {
            target.onPayClick();
         }
      });
      target.mDefaultTitle = Utils.findRequiredViewAsType(source, R.id.card_default, "field 'mDefaultTitle'", TextView.class);
      target.mPayText = Utils.findRequiredViewAsType(source, R.id.pay_text, "field 'mPayText'", TextView.class);
      // The description names only the method because no field holds this view.
      view = Utils.findRequiredView(source, R.id.status, "method 'onClick'");
      this.viewStatus = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View p0) {
            target.onClick();
         }
      });
   }

   @Override
   public void unbind() {
      CardsAdapter.ViewHolderPayment target = this.target;
      if (target == null) {
         throw new IllegalStateException("Bindings already cleared.");
      } else {
         this.target = null;
         target.mContainer = null;
         target.mCardPan = null;
         target.mStatusIcon = null;
         target.mDeleteButton = null;
         target.mPayButton = null;
         target.mDefaultTitle = null;
         target.mPayText = null;
         // Removing each listener drops the anonymous class's captured reference to target, so the
         // row views stop keeping the holder reachable.
         this.viewDelete.setOnClickListener(null);
         this.viewDelete = null;
         this.viewPay.setOnClickListener(null);
         this.viewPay = null;
         this.viewStatus.setOnClickListener(null);
         this.viewStatus = null;
      }
   }
}
