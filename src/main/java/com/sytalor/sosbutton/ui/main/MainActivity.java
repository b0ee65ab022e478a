package com.sytalor.sosbutton.ui.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.base.BaseFragment;
import com.sytalor.sosbutton.base.BaseNavigationActivity;
import com.sytalor.sosbutton.navigation.EmptyStateView;
import com.sytalor.sosbutton.presenter.HomePresenter;
import com.sytalor.sosbutton.ui.auth.LoginActivity;
import com.sytalor.sosbutton.ui.category.ButtonsFragment;
import com.sytalor.sosbutton.ui.category.MenuFragment;
import com.sytalor.sosbutton.ui.category.SosFragment;
import com.sytalor.sosbutton.ui.views.TabView;

/**
 * Main screen; its content goes into R.id.container. The selected tab's fragment sits at the
 * bottom and the screens opened from it stack above. The activity hands itself to its fragments
 * as their Refreshable, so refresh goes back one step.
 */
public class MainActivity extends BaseNavigationActivity implements EmptyStateView, TabView.OnTabClickListener {

    HomePresenter presenter;

    private TabView tabView;

    /**
     * "logout" and "expired_token_logout" sign out through the presenter, which ends in onSignedOut.
     * "delete_button" leaves the deleted button's screens for the tab, loaded again.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("delete_button".equals(intent.getAction())) {
                onTabSelected(tabView.getTabId());
            } else if (isActivityAlive()) {
                presenter.beginLogout();
            }
        }
    };

    /**
     * CLEAR_TOP with SINGLE_TOP reuses an instance already on the stack instead of stacking a new
     * one.
     */
    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getAppComponent().inject(this);
        tabView = findViewById(R.id.tabs);
        tabView.setOnTabClickedListener(this);
        presenter.attachView(this);
        // The SOS tab comes first.
        tabView.setState(1);
        IntentFilter filter = new IntentFilter("logout");
        filter.addAction("expired_token_logout");
        filter.addAction("delete_button");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    /**
     * Tab 0 is the buttons list, 1 SOS and 2 the menu. Screens opened from the previous tab are
     * dropped.
     */
    @Override
    public void onTabSelected(int id) {
        BaseFragment fragment = id == 0 ? ButtonsFragment.newInstance() : id == 1 ? SosFragment.newInstance() : MenuFragment.newInstance();
        fragment.setRefreshable(this);
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        showFragment(fragment, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The unread count arrives as an event, which sets the badge.
        presenter.refresh();
    }

    @Override
    protected void onPause() {
        presenter.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        presenter.detach();
        super.onDestroy();
    }

    @Override
    public void showEmpty() {
    }

    /**
     * Reached once signed out: back to login, once.
     */
    @Override
    public void onSignedOut() {
        if (!isActivityAlive()) {
            return;
        }
        startActivity(LoginActivity.createIntent(this));
        finish();
    }

    @Override
    public void setCount(int count) {
        tabView.setBadgeCount(count);
    }
}
