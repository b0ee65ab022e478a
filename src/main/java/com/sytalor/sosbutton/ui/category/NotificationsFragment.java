/*
 * Notification list screen. It binds to NotificationListPresenter in onViewCreated, asks it to
 * refresh on each resume and on a swipe, and takes results through the ProductListView methods it
 * implements. The first list creates a NotificationsAdapter and attaches it to the RecyclerView;
 * later lists are handed to that adapter. The adapter is reset whenever the view is created and
 * dropped in onDestroy, and the empty-content panel shows whenever a list has no items.
 */
package com.sytalor.sosbutton.ui.category;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.base.BaseFragment;
import com.sytalor.sosbutton.data.model.AccountSummary;
import com.sytalor.sosbutton.data.model.NotificationItem;
import com.sytalor.sosbutton.presentation.NotificationListPresenter;
import com.sytalor.sosbutton.view.ProductListView;
import com.sytalor.sosbutton.ui.adapters.NotificationsAdapter;

import java.util.List;

public class NotificationsFragment extends BaseFragment implements ProductListView {
    /**
     * Not assigned in this class; onCreate hands the fragment to injectNotificationsFragment
     * before onViewCreated binds it.
     */
    NotificationListPresenter notificationsPresenter;
    @BindView(R.id.recycler)
    RecyclerView mNotificationsRecycler;
    @BindView(R.id.empty_content)
    LinearLayout mEmptyContentContainer;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.empty_content_title)
    TextView mEmptyContentTitle;
    @BindView(R.id.header_title)
    TextView mHeaderTitle;

    /**
     * Null until the first showProducts call for the current view; setupRecyclerView sets it back
     * to null.
     */
    private NotificationsAdapter adapter;

    public static NotificationsFragment newInstance() {
        return new NotificationsFragment();
    }

    /**
     * Only sets the text of the empty-content panel; whether that panel is visible is decided in
     * showProducts.
     */
    @Override
    public void showListItem(AccountSummary item) {
        mEmptyContentTitle.setText(R.string.TEXT_NO_NOTIFICATIONS);
    }

    @Override
    public void setBusy(boolean busy) {
        mRefreshLayout.setRefreshing(busy);
    }

    /**
     * notifications must not be null, since its size is read at the end. For example, an empty
     * first list creates an adapter with no items and shows the empty panel; a later list of 3
     * replaces the adapter's data and hides the panel. The spinner is stopped here whether or not
     * setBusy(false) follows.
     */
    @Override
    public void showProducts(List<NotificationItem> notifications) {
        if (adapter == null) {
            setupAdapter(notifications);
        } else {
            adapter.setNotifications(notifications);
        }

        mRefreshLayout.setRefreshing(false);
        mEmptyContentContainer.setVisibility(notifications.size() > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Sets a fresh vertical layout manager together with the adapter, replacing the one set in
     * setupRecyclerView.
     */
    private void setupAdapter(List<NotificationItem> notifications) {
        adapter = new NotificationsAdapter(notifications);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mNotificationsRecycler.setLayoutManager(layoutManager);
        mNotificationsRecycler.setAdapter(adapter);
    }

    /**
     * The reset matters when the view is created again. Without it, an adapter kept from the old
     * RecyclerView would receive new lists through setNotifications while not being attached to
     * the new one.
     */
    private void setupRecyclerView() {
        mRefreshLayout.setOnRefreshListener(() -> reloadNotifications());
        mNotificationsRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        if (mNotificationsRecycler != null) {
            mNotificationsRecycler.setAdapter(null);
        }
        adapter = null;
    }

    private void reloadNotifications() {
        // A swipe calls refreshData with the fixed arguments true and false; the spinner is
        // cleared by setBusy or showProducts.
        notificationsPresenter.refreshData(true, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentComponent().injectNotificationsFragment(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notifications, container, false);
    }

    @Override
    public void onDestroy() {
        if (notificationsPresenter != null) {
            notificationsPresenter.detach();
        }

        if (mNotificationsRecycler != null) {
            // The adapter is detached and dropped as well, so a reused fragment instance starts
            // over with a new adapter.
            mNotificationsRecycler.setAdapter(null);
        }

        adapter = null;
        super.onDestroy();
    }

    @OnClick({R.id.back})
    public void onBackClick() {
        // Unlike the other screens here, back also returns early when isAlive() is false.
        if (!isClickAllowed() || !isAlive()) {
            return;
        }

        if (refreshable != null) {
            refreshable.refresh();
        }
    }

    @Override
    public int getContainerId() {
        return R.id.container;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // Runs before bind so the adapter reset happens before the presenter can deliver a
        // list.
        setupRecyclerView();
        notificationsPresenter.bind(this);
        notificationsPresenter.logScreenView(getActivity(), "NotificationsFragment");
        mHeaderTitle.setText(R.string.MENU_NOTIFICATIONS_TITLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is requested again on every resume, not only once.
        notificationsPresenter.refresh();
    }

    @Override
    public String getFragmentTag() {
        return NotificationsFragment.class.getSimpleName();
    }
}
