/*
 * Connects a payment-history row to PaymentHistoryAdapter.ViewHolderPayment by finding each of its
 * views by id and storing it in the holder's fields. The row has no click handling, so binding
 * consists only of these lookups. unbind nulls the holder reference and every field, and throws if
 * it is called again on the same binding.
 */
package com.sytalor.sosbutton.ui.adapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sytalor.sosbutton.R;

public class PaymentHistoryAdapter$ViewHolderPayment_ViewBinding implements Unbinder {
    private PaymentHistoryAdapter.ViewHolderPayment holder;

    public PaymentHistoryAdapter$ViewHolderPayment_ViewBinding(PaymentHistoryAdapter.ViewHolderPayment holder, View source) {
        this.holder = holder;

        // Any id missing from the inflated row, or holding a view that is not of the requested
        // class, makes the constructor fail with the quoted field description, so the layout must
        // provide every id.
        holder.mDate = Utils.findRequiredViewAsType(source, R.id.date, "field 'mDate'", TextView.class);
        // The layout fields are the LinearLayouts whose visibility the adapter switches per
        // payment part; the TextViews inside them carry the amounts.
        holder.mAccountLayout = Utils.findRequiredViewAsType(source, R.id.account_layout, "field 'mAccountLayout'", LinearLayout.class);
        holder.mAccount = Utils.findRequiredViewAsType(source, R.id.account, "field 'mAccount'", TextView.class);
        holder.mTotalLayout = Utils.findRequiredViewAsType(source, R.id.total_layout, "field 'mTotalLayout'", LinearLayout.class);
        holder.mTotal = Utils.findRequiredViewAsType(source, R.id.total, "field 'mTotal'", TextView.class);
        holder.mSecurityDeparturesLayout = Utils.findRequiredViewAsType(source, R.id.security_departures_layout, "field 'mSecurityDeparturesLayout'", LinearLayout.class);
        holder.mSecurityDepartures = Utils.findRequiredViewAsType(source, R.id.security_departures, "field 'mSecurityDepartures'", TextView.class);
        holder.mDeviceLayout = Utils.findRequiredViewAsType(source, R.id.devices_layout, "field 'mDeviceLayout'", LinearLayout.class);
        holder.mDeviceTitle = Utils.findRequiredViewAsType(source, R.id.devices_title, "field 'mDeviceTitle'", TextView.class);
        holder.mDevice = Utils.findRequiredViewAsType(source, R.id.devices, "field 'mDevice'", TextView.class);
    }

    @Override
    public void unbind() {
        PaymentHistoryAdapter.ViewHolderPayment holder = this.holder;
        if(holder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // Clearing the holder reference first is what makes any later unbind call hit the
            // already-cleared check.
            this.holder = null;
            holder.mDate = null;
            holder.mAccountLayout = null;
            holder.mAccount = null;
            holder.mTotalLayout = null;
            holder.mTotal = null;
            holder.mSecurityDeparturesLayout = null;
            holder.mSecurityDepartures = null;
            holder.mDeviceLayout = null;
            holder.mDeviceTitle = null;
            holder.mDevice = null;
        }
    }
}
