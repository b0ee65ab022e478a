/*
 * Fills a NotificationsAdapter row's title, desc and date fields from views under source, and
 * throws as soon as any of these ids is missing. No clicks are bound. unbind() nulls the three
 * fields and throws IllegalStateException if it is called a second time.
 */
package com.sytalor.sosbutton.ui.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sytalor.sosbutton.R;

public class NotificationsAdapter$ViewHolderPayment_ViewBinding implements Unbinder {
   private NotificationsAdapter.ViewHolderPayment target;

   public NotificationsAdapter$ViewHolderPayment_ViewBinding(NotificationsAdapter.ViewHolderPayment target, View source) {
      this.target = target;
      target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
      target.mDesc = Utils.findRequiredViewAsType(source, R.id.desc, "field 'mDesc'", TextView.class);
      target.mDate = Utils.findRequiredViewAsType(source, R.id.date, "field 'mDate'", TextView.class);
   }

   @Override
   public void unbind() {
      NotificationsAdapter.ViewHolderPayment target = this.target;
      if (target == null) {
         throw new IllegalStateException("Bindings already cleared.");
      } else {
         // Nulling target first is what makes a repeated unbind() throw.
         this.target = null;
         target.mTitle = null;
         target.mDesc = null;
         target.mDate = null;
      }
   }
}
