/*
 * Wires the views of a payment row, and its send button, to a PaymentAdapter.ViewHolderPayment,
 * and can undo that wiring later. The constructor finds each required TextView in the row by id
 * and stores it on the holder. It then attaches a click listener to the send view that calls
 * holder.onClick. unbind clears every field and the listener, and works only once per binding
 * instance; a second call throws.
 */
package com.sytalor.sosbutton.ui.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sytalor.sosbutton.R;

public class PaymentAdapter$ViewHolderPayment_ViewBinding implements Unbinder {
    private PaymentAdapter.ViewHolderPayment holder;

    private View sendView;

    public PaymentAdapter$ViewHolderPayment_ViewBinding(final PaymentAdapter.ViewHolderPayment holder, View source) {
        this.holder = holder;

        // Each lookup fails with the quoted description if the id is missing from the row or holds
        // a view of another type, so the layout and the holder's fields must stay in step.
        holder.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", TextView.class);
        holder.mCost = Utils.findRequiredViewAsType(source, R.id.cost, "field 'mCost'", TextView.class);
        holder.mDeviceCost = Utils.findRequiredViewAsType(source, R.id.device_cost, "field 'mDeviceCost'", TextView.class);
        holder.mDeviceCount = Utils.findRequiredViewAsType(source, R.id.device_count, "field 'mDeviceCount'", TextView.class);
        holder.mAlarmCost = Utils.findRequiredViewAsType(source, R.id.alarm_cost, "field 'mAlarmCost'", TextView.class);
        holder.mAlarmCount = Utils.findRequiredViewAsType(source, R.id.alarm_count, "field 'mAlarmCount'", TextView.class);
        holder.mSendText = Utils.findRequiredViewAsType(source, R.id.send_text, "field 'mSendText'", TextView.class);
        holder.mPaid = Utils.findRequiredViewAsType(source, R.id.paid, "field 'mPaid'", TextView.class);

        View view;
        view = Utils.findRequiredView(source, R.id.send, "method 'onClick'");
        this.sendView = view;
        // The debouncing listener ignores a repeat click until the main thread has reset it, so a
        // fast double tap calls onClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                holder.onClick();
            }
        });
    }

    @Override
    public void unbind() {
        PaymentAdapter.ViewHolderPayment holder = this.holder;
        if(holder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.holder = null;
            holder.mName = null;
            holder.mCost = null;
            holder.mDeviceCost = null;
            holder.mDeviceCount = null;
            holder.mAlarmCost = null;
            holder.mAlarmCount = null;
            holder.mSendText = null;
            holder.mPaid = null;

            // The send view is kept only so that its listener, which captures the holder, can be
            // removed here.
            this.sendView.setOnClickListener(null);
            this.sendView = null;
        }
    }
}
