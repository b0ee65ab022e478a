/*
 * Shows payment modes as cards in a RecyclerView and reports the mode a user picks.
 * onCreateViewHolder inflates a card, saves the parent's Context for later string and color
 * lookups, and has ButterKnife bind the holder's views. onBindViewHolder then fills that card from
 * the PaymentModeItem at its position. A tap on the send button reaches ViewHolderPayment.onClick,
 * which passes the current item to the OnModeSelectedListener. setItems replaces the list and
 * redraws every row.
 */
package com.sytalor.sosbutton.ui.adapters;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.response.PaymentModeItem;

import java.util.List;

public class PaymentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private OnModeSelectedListener listener;
    private List<PaymentModeItem> payments;
    private Context context;

    public PaymentAdapter(List<PaymentModeItem> payments, final OnModeSelectedListener listener) {
        this.payments = payments;
        this.listener = listener;
    }

    public void setListener(final OnModeSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * The list is kept as given, so changes made to it elsewhere only appear after the next notify
     * call.
     */
    public void setItems(List<PaymentModeItem> payments) {
        this.payments = payments;
        this.notifyDataSetChanged();
    }

    @Override
    protected void finalize() throws Throwable {
        this.listener = null;
        this.context = null;
        super.finalize();
    }

    @Override
    public int getItemCount() {
        return this.payments.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // context is set in onCreateViewHolder, which RecyclerView runs before any holder it
        // creates is bound.
        PaymentModeItem payment = this.payments.get(position);
        ViewHolderPayment viewHolder = (ViewHolderPayment) holder;
        try {
            String uah = context.getString(R.string.TEXT_UAH);
            viewHolder.mName.setText(payment.title);
            // The non-breaking space keeps each amount and the currency text on the same line when
            // the card wraps.
            viewHolder.mCost.setText(payment.accountPrice + "\u00A0" + uah);
            viewHolder.mDeviceCost.setText(payment.devicePrice + "\u00A0" + uah);
            viewHolder.mDeviceCount.setText(payment.devicesCount + "");
            viewHolder.mAlarmCost.setText(payment.alarmPrice + "\u00A0" + uah);
            viewHolder.mAlarmCount.setText(payment.alarmsCount + "");
            // Only an item that is both selected and already has a tariff offers prolonging and
            // shows the paid line. For example, tariffSet true with selected false gets the
            // new-plan text and a hidden paid line.
            viewHolder.mSendText.setText(context.getString(payment.tariffSet && payment.selected ? R.string.TEXT_PROLONG : R.string.SET_NEW_TARIF_PLAN));
            viewHolder.mPaid.setVisibility(payment.tariffSet && payment.selected ? View.VISIBLE : View.GONE);
            // A disabled item shows the payment-required text in red. Otherwise the paid-to label
            // is followed by the date as bold green markup that Html.fromHtml turns into styled
            // text.
            viewHolder.mPaid.setTextColor(context.getColor(payment.disabled ? R.color.red_100 : R.color.grey_300));
            if (payment.disabled) {
                viewHolder.mPaid.setText(context.getString(R.string.TEXT_PAYMENT_REQUIRED));
            } else {
                Spanned s = Html.fromHtml(context.getString(R.string.TEXT_BALANCE_DETAILS_PAID_TO) + "<b><font color=#059848> \n" + payment.paidToDate + "</font></b>");
                viewHolder.mPaid.setText(s);
            }
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.payment_card_item, parent, false);
        context = parent.getContext();
        return new ViewHolderPayment(itemView);
    }

    public class ViewHolderPayment extends RecyclerView.ViewHolder {
        @BindView(R.id.name)
        TextView mName;
        @BindView(R.id.cost)
        TextView mCost;
        @BindView(R.id.device_cost)
        TextView mDeviceCost;
        @BindView(R.id.device_count)
        TextView mDeviceCount;
        @BindView(R.id.alarm_cost)
        TextView mAlarmCost;
        @BindView(R.id.alarm_count)
        TextView mAlarmCount;
        @BindView(R.id.send_text)
        TextView mSendText;
        @BindView(R.id.paid)
        TextView mPaid;

        private ViewHolderPayment(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.send)
        public void onClick() {
            // getAdapterPosition returns -1 while a layout is pending or after the row is removed,
            // and setItems may have swapped the list, hence the range check before get.
            int position = getAdapterPosition();
            if (payments != null && position >= 0 && position < payments.size()) {
                PaymentModeItem payment = payments.get(position);
                listener.onPaymentSelected(payment);
            }
        }
    }

    /**
     * Implemented by the screen that hosts the list; it receives the item whose send button was
     * tapped.
     */
    public interface OnModeSelectedListener {
        void onPaymentSelected(PaymentModeItem payment);
    }
}
