/*
 * Shows NotificationItem entries as rows of title, message and formatted date, with no click
 * handling. setNotifications replaces the list and rebinds every row. getItemCount reads the
 * current list directly, so that list must not be null.
 */
package com.sytalor.sosbutton.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.data.model.NotificationItem;

import java.util.List;

public class NotificationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<NotificationItem> notifications;

    public NotificationsAdapter(List<NotificationItem> items) {
        this.notifications = items;
    }

    public void setNotifications(List<NotificationItem> items) {
        this.notifications = items;
        notifyDataSetChanged();
    }

    @Override
    protected void finalize() throws Throwable {

        super.finalize();
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        NotificationItem item = notifications.get(position);
        ViewHolderPayment obj = (ViewHolderPayment) holder;

        try {
            String status = item.title;
            // The title row is hidden when item.title is null or empty. For example, a
            // notification with only a message shows just the message and the date.
            boolean isActive = status != null && status.length() > 0;

            obj.mTitle.setText(item.title);
            obj.mDesc.setText(item.message);
            // formattedDate is shown as stored; no date handling happens here.
            obj.mDate.setText(item.formattedDate);

            obj.mTitle.setVisibility(isActive ? View.VISIBLE : View.GONE);

        } catch (IllegalArgumentException ie) {
            ie.printStackTrace();
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.notification_item, parent, false);

        context = parent.getContext();

        return new ViewHolderPayment(v);

    }


    public class ViewHolderPayment extends RecyclerView.ViewHolder {


        @BindView(R.id.title)
        TextView mTitle;

        @BindView(R.id.desc)
        TextView mDesc;

        @BindView(R.id.date)
        TextView mDate;

        private ViewHolderPayment(View v) {
            super(v);

            // Fills mTitle, mDesc and mDate through
            // NotificationsAdapter$ViewHolderPayment_ViewBinding; a layout missing any of them
            // fails here.
            ButterKnife.bind(this, v);

        }
    }
}
