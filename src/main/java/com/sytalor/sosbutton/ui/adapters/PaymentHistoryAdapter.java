/*
 * Lists past payments, one card per TransactionInfo. onCreateViewHolder inflates the card, saves
 * the parent's Context and binds the holder's views through ButterKnife. onBindViewHolder parses
 * the account, device and security parts from their strings and shows the row of each part that is
 * above zero. It adds a total row when more than one part is shown. setItems swaps the list and
 * redraws all rows.
 */
package com.sytalor.sosbutton.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.data.model.TransactionInfo;

import java.util.List;

public class PaymentHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<TransactionInfo> payments;
    private Context context;

    public PaymentHistoryAdapter(List<TransactionInfo> payments) {
        this.payments = payments;
    }

    /**
     * The given list is kept as it is, and every visible row is rebound.
     */
    public void setItems(List<TransactionInfo> payments) {
        this.payments = payments;
        this.notifyDataSetChanged();
    }

    @Override
    protected void finalize() throws Throwable {
        this.context = null;
        super.finalize();
    }

    @Override
    public int getItemCount() {
        return this.payments.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // context comes from onCreateViewHolder, which RecyclerView runs before a holder is first
        // bound.
        TransactionInfo payment = this.payments.get(position);
        ViewHolderPayment viewHolder = (ViewHolderPayment) holder;
        try {
            String total = payment.amount;
            // accountAmount, deviceCount and securityAmount are numeric strings; null or empty
            // means that part is absent and counts as 0.
            boolean hasAccountAmount = payment.accountAmount != null && payment.accountAmount.length() > 0;
            boolean hasDeviceAmount = payment.deviceCount != null && payment.deviceCount.length() > 0;
            boolean hasSecurityAmount = payment.securityAmount != null && payment.securityAmount.length() > 0;
            // A non-numeric string makes a parse throw NumberFormatException, a subclass of
            // IllegalArgumentException, which the catch below logs. The row then keeps the
            // visibility and texts from its previous binding, including those of a recycled
            // earlier item.
            double accountAmount = hasAccountAmount ? Double.parseDouble(payment.accountAmount) : 0;
            int deviceCount = hasDeviceAmount ? Integer.parseInt(payment.deviceCount) : 0;
            // deviceAmount is parsed only when deviceCount is present.
            double deviceAmount = hasDeviceAmount ? Double.parseDouble(payment.deviceAmount) : 0;
            double securityAmount = hasSecurityAmount ? Double.parseDouble(payment.securityAmount) : 0;
            // Only positive amounts count, so a part of "0" or a negative value is hidden and not
            // counted toward the total.
            boolean showAccountAmount = accountAmount > 0;
            boolean showDeviceAmount = deviceAmount > 0;
            boolean showSecurityAmount = securityAmount > 0;
            // Example: accountAmount "50", no deviceCount, securityAmount "20" gives two parts, so
            // the total row appears; accountAmount "50" alone shows no total.
            int number = 0;
            if (showAccountAmount) number++;
            if (showDeviceAmount) number++;
            if (showSecurityAmount) number++;
            // The total row is only shown when more than one part is present.
            boolean showTotalAmount = (number > 1);
            String uah = context.getString(R.string.TEXT_UAH);
            viewHolder.mAccountLayout.setVisibility(showAccountAmount ? View.VISIBLE : View.GONE);
            viewHolder.mSecurityDeparturesLayout.setVisibility(showSecurityAmount ? View.VISIBLE : View.GONE);
            viewHolder.mSecurityDeparturesLayout.setVisibility(showSecurityAmount ? View.VISIBLE : View.GONE);
            viewHolder.mDeviceLayout.setVisibility(showDeviceAmount ? View.VISIBLE : View.GONE);
            viewHolder.mTotalLayout.setVisibility(showTotalAmount ? View.VISIBLE : View.GONE);
            viewHolder.mDate.setText(payment.formattedDate);
            // total is shown as received, while the parts are doubles, so an accountAmount of "50"
            // renders as "50.0".
            viewHolder.mTotal.setText(total + "\u00A0" + uah);
            viewHolder.mAccount.setText(accountAmount + "\u00A0" + uah);
            viewHolder.mDevice.setText(deviceAmount + "\u00A0" + uah);
            // The format string's slots receive the count as text and the plural form picked for
            // that count, so a count of 1 and a count of 5 can get different words.
            viewHolder.mDeviceTitle.setText(String.format(context.getString(R.string.TEXT_BALANCE_DETAILS_ADD_DEVICE), String.valueOf(deviceCount), context.getResources().getQuantityString(R.plurals.AdditionalDevice, deviceCount)));
            viewHolder.mSecurityDepartures.setText(securityAmount + "\u00A0" + uah);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.payment_history_item, parent, false);
        context = parent.getContext();
        return new ViewHolderPayment(itemView);
    }

    /**
     * Display-only holder: unlike the payment adapter's holder, it has no click handler.
     */
    public class ViewHolderPayment extends RecyclerView.ViewHolder {
        @BindView(R.id.date)
        TextView mDate;
        @BindView(R.id.account_layout)
        LinearLayout mAccountLayout;
        @BindView(R.id.account)
        TextView mAccount;
        @BindView(R.id.total_layout)
        LinearLayout mTotalLayout;
        @BindView(R.id.total)
        TextView mTotal;
        @BindView(R.id.security_departures_layout)
        LinearLayout mSecurityDeparturesLayout;
        @BindView(R.id.security_departures)
        TextView mSecurityDepartures;
        @BindView(R.id.devices_layout)
        LinearLayout mDeviceLayout;
        @BindView(R.id.devices_title)
        TextView mDeviceTitle;
        @BindView(R.id.devices)
        TextView mDevice;

        private ViewHolderPayment(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
