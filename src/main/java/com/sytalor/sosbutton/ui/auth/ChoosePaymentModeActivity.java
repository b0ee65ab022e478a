/*
 * Lets the user pick one of three subscription modes and reacts to the presenter's status
 * callbacks. onCreate binds views, clears any adapter and attaches ChoosePaymentModePresenter. The
 * presenter then either delivers a SosConfig through showStatus, which becomes a three-row list in
 * the RecyclerView, or calls one of the other StatusView methods, each of which opens a different
 * screen and closes this one. Tapping a row comes back through onPaymentSelected, which hands the
 * row's id to the presenter. onDestroy detaches the presenter and unhooks the adapter from the
 * RecyclerView.
 */
package com.sytalor.sosbutton.ui.auth;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.base.BaseActivity;
import com.sytalor.sosbutton.data.model.SosConfig;
import com.sytalor.sosbutton.presentation.sos.ChoosePaymentModePresenter;
import com.sytalor.sosbutton.response.PaymentModeItem;
import com.sytalor.sosbutton.ui.adapters.PaymentAdapter;
import com.sytalor.sosbutton.ui.main.MainActivity;
import com.sytalor.sosbutton.view.main.StatusView;

import java.util.ArrayList;
import java.util.List;

public class ChoosePaymentModeActivity extends BaseActivity implements StatusView, PaymentAdapter.OnModeSelectedListener {
    @BindView(R.id.header_title)
    TextView mTitle;
    @BindView(R.id.recycler)
    RecyclerView mRecycler;
    /**
     * Created by the first showStatus call; it is null until then and again after clearAdapter.
     */
    private PaymentAdapter adapter;
    ChoosePaymentModePresenter presenter;
    /**
     * Installs a vertical LinearLayoutManager and drops any existing adapter and its listener, so
     * the next showStatus builds a fresh PaymentAdapter.
     */
    private void clearAdapter() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecycler.setLayoutManager(layoutManager);
        if (adapter != null) {
            adapter.setListener(null);
        }
        if (mRecycler != null) {
            mRecycler.setAdapter(null);
        }
        adapter = null;
    }
    @Override
    public void showLoading() {
        try {
            startActivity(MainActivity.newIntent(this));
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showEmpty() {
        try {
            startActivity(DemoSosActivity.createIntent(this));
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showOffline() {
        try {
            startActivity(CreateButtonActivity.createIntent(this));
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showStatus(SosConfig info) {
        try {
            List<PaymentModeItem> items = new ArrayList<>();
            PaymentModeItem item;
            item = new PaymentModeItem();
            item.id = "free";
            item.title = getString(R.string.TEXT_SUBSRIBTION_ECONOM);
            item.alarmsCount = info.economAlarm;
            item.devicesCount = info.economDevice;
            item.accountPrice = info.economCost;
            item.devicePrice = info.economAddDevice;
            item.alarmPrice = info.economAddAlarm;
            items.add(item);
            item = new PaymentModeItem();
            item.id = "lite";
            item.title = getString(R.string.TEXT_SUBSRIBTION_LITE);
            item.alarmsCount = info.liteAlarm;
            item.devicesCount = info.liteDevice;
            item.accountPrice = info.liteCost;
            item.devicePrice = info.liteAddDevice;
            item.alarmPrice = info.liteAddAlarm;
            items.add(item);
            item = new PaymentModeItem();
            item.id = "full";
            item.title = getString(R.string.TEXT_SUBSRIBTION_FULL);
            item.alarmsCount = info.fullAlarm;
            item.devicesCount = info.fullDevice;
            item.accountPrice = info.fullCost;
            item.devicePrice = info.fullAddDevice;
            item.alarmPrice = info.fullAddAlarm;
            items.add(item);
            // The first call creates the adapter with this activity as its selection listener, and
            // later calls only swap the items on the same adapter. If info is null, the first
            // field read throws and the catch leaves the list as it was.
            if (adapter == null) {
                adapter = new PaymentAdapter(items, this);
                mRecycler.setAdapter(adapter);
            } else {
                adapter.setItems(items);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_payment_mode);
        getAppComponent().inject(this);
        ButterKnife.bind(this);
        // Binding comes first, and the presenter is attached before logScreenView so its callbacks
        // have a view.
        clearAdapter();
        presenter.attachView(this);
        presenter.logScreenView(this, ChoosePaymentModeActivity.class.getSimpleName());
        mTitle.setText(getString(R.string.TITLE_PAYMENT_MODES));
    }

    @Override
    protected void onDestroy() {
        // Guards against a presenter that was never injected.
        if (presenter != null) {
            presenter.detach();
        }
        // Clearing the listener and detaching the adapter leaves the adapter with no reference
        // back to this activity.
        if (adapter != null) {
            adapter.setListener(null);
        }
        if (mRecycler != null) {
            mRecycler.setAdapter(null);
        }
        super.onDestroy();
    }

    @Override
    public void onPaymentSelected(PaymentModeItem item) {
        presenter.applyPromo(item.id);
    }
}
