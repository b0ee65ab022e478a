/*
 * Shows the three subscription payment modes for the account and lets the user choose one. The
 * injected presenter is attached to this fragment in onViewCreated and asked to refresh on every
 * resume. Through the ItemStatusView callback showItemStatus it supplies the account summary and
 * config, which are turned into list items. A tap on an item comes back through onPaymentSelected,
 * which applies the mode, asks for confirmation or opens balance details. The adapter is shared
 * state: resetRecycler clears it on each new view, and the next status update builds a fresh one.
 */
package com.sytalor.sosbutton.ui.category;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.base.BaseFragment;
import com.sytalor.sosbutton.data.model.AccountSummary;
import com.sytalor.sosbutton.data.model.SosConfig;
import com.sytalor.sosbutton.response.PaymentModeItem;
import com.sytalor.sosbutton.presentation.PaymentModePresenter;
import com.sytalor.sosbutton.view.ItemStatusView;
import com.sytalor.sosbutton.ui.adapters.PaymentAdapter;
import com.sytalor.sosbutton.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class PaymentModeFragment extends BaseFragment implements ItemStatusView, PaymentAdapter.OnModeSelectedListener {

    @Inject
    PaymentModePresenter paymentPresenter;

    @BindView(R.id.header_title) TextView mHeaderTitle;
    @BindView(R.id.recycler) RecyclerView mRecycler;
    @BindView(R.id.changed_tarif_layout) LinearLayout mChangedTarifLayout;
    @BindView(R.id.changed_tarif) TextView mChangedTarif;

    private PaymentAdapter adapter;

    /**
     * Read from the arguments in onViewCreated; when true, setChecked moves on to balance details
     * after a mode is set, otherwise it stays on this screen.
     */
    private boolean continuePayment;

    public static PaymentModeFragment newInstance() {
        return new PaymentModeFragment();
    }


    /**
     * Stores the flag under the same key onViewCreated reads; newInstance sets no arguments, so
     * continuePayment stays false for it.
     */
    public static PaymentModeFragment newContinueInstance(boolean isContinuePayment) {
        Bundle args = new Bundle();
        args.putBoolean("KEY_IS_CONTINUE_PAYMENT", isContinuePayment);
        PaymentModeFragment fragment = new PaymentModeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @OnClick(R.id.back)
    public void onBackClick() {
        // The back tap does nothing unless both checks pass, and then only asks the refreshable to
        // refresh, if one is set.
        if (isClickAllowed() && isAlive()) {
            if (this.refreshable != null) {
                this.refreshable.refresh();
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to happen here because onViewCreated and onResume call paymentPresenter
        // without a null check.
        getFragmentComponent().injectPaymentModeFragment(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_payment_mode, container, false);
    }

    @Override
    public void onDestroy() {
        // Detaching and clearing the adapter listener and the RecyclerView adapter drop the links
        // that still point back at this fragment.
        if (paymentPresenter != null)
            paymentPresenter.detach();
        if (adapter != null)
            adapter.setListener(null);
        if (mRecycler != null)
            mRecycler.setAdapter(null);
        super.onDestroy();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, not only the first, so the list is rebuilt when the user
        // returns from another screen.
        paymentPresenter.refresh();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come first: resetRecycler and the header text use the bound views.
        ButterKnife.bind(this, view);
        if (getArguments() != null) {
            continuePayment = getArguments().getBoolean("KEY_IS_CONTINUE_PAYMENT", false);
        }
        // Runs before attachView so any status update after attaching finds adapter null and
        // builds a new adapter for this view.
        resetRecycler();
        paymentPresenter.attachView(this);
        paymentPresenter.logScreenView(getActivity(), "PaymentModeFragment");
        mHeaderTitle.setText(getString(R.string.TITLE_PAYMENT_MODES));
    }

    /**
     * Gives the list a vertical layout and detaches any previous adapter and its listener, leaving
     * adapter null for showItemStatus to recreate.
     */
    private void resetRecycler(){
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        mRecycler.setLayoutManager(linearLayoutManager);
        if (adapter != null)
            adapter.setListener(null);
        if (mRecycler != null)
            mRecycler.setAdapter(null);
        adapter = null;
    }

    /**
     * Three cases: with no tariff set, the mode is applied at once with no dialog; with a tariff
     * set and a different mode tapped, a confirmation dialog opens; tapping the already selected
     * mode opens balance details.
     */
    @Override
    public void onPaymentSelected(final PaymentModeItem mode) {
        if(!mode.tariffSet) {
            paymentPresenter.setPaymentMode(mode);
            return;
        }
        if(!mode.selected) {
            showModeChangeDialog(mode);
            return;
        }
        showBalanceDetails();
    }

    private void showBalanceDetails() {
        replaceWithFragment(BalanceDetailsFragment.newInstance());
    }

    /**
     * The message depends on a change already pending. For example, mode "lite" with nextMode
     * "full" shows the return-mode text. A null summary or a nextMode that is null or equal to
     * mode shows the change-mode text.
     */
    private void showModeChangeDialog(final PaymentModeItem mode) {
        boolean isModeChanging = false;
        AccountSummary accountSummary = paymentPresenter.getState();
        if(accountSummary != null)
            if(accountSummary.nextMode != null && !accountSummary.nextMode.equals(accountSummary.mode))
                isModeChanging = true;

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getString(
                isModeChanging ? R.string.ALERT_RETURN_MODE : R.string.ALERT_CHANGE_MODE
        ));
        // Only the positive button applies the mode; cancel just closes the dialog.
        builder.setPositiveButton(R.string.BUTTON_CHANGE_MODE, (dialog, which) -> confirmModeChange(mode, dialog, which));
        builder.setNegativeButton(R.string.BUTTON_CANCEL, (dialog, which) -> dialog.dismiss());
        builder.create().show();

    }

    /**
     * The mode is applied before the dialog is dismissed; the button index is not used.
     */
    private void confirmModeChange(final PaymentModeItem mode, DialogInterface dialog, int which) {
        paymentPresenter.setPaymentMode(mode);
        dialog.dismiss();

    }

    @Override
    public int getContainerId() {
        return R.id.container;
    }

    @Override
    public String getFragmentTag() {
        return PaymentModeFragment.class.getSimpleName();
    }

    /**
     * Rebuilds the list from scratch on each call in the fixed order free, lite, full. Any
     * exception while building, such as a null summary, is printed and leaves the shown list as it
     * was.
     */
    @Override
    public void showItemStatus(AccountSummary accountSummary, SosConfig configSummary) {
        try {

            // The banner is shown only while a mode change is pending. It fills the format with
            // the paid-to date (empty when null) and the current and next mode names.
            boolean isModeChanging = accountSummary.isModeChanging();
            mChangedTarifLayout.setVisibility(isModeChanging ? View.VISIBLE : View.GONE);
            if(isModeChanging) {
                mChangedTarif.setText(
                        String.format(
                                getContext().getString(R.string.TITLE_TARIF_WILL_BE_CHANGED),
                                accountSummary.paidToDate == null ? "" : accountSummary.paidToDate,
                                FormatUtils.getModeName(getContext(), accountSummary.mode),
                                FormatUtils.getModeName(getContext(), accountSummary.nextMode)
                        )
                );
            }

            boolean isActive = accountSummary.isActive();
            boolean isInDebt = accountSummary.isInDebt();
            boolean isAlarmEnabled = accountSummary.isAlarmEnabled();
            // Modes are shown as disabled while in debt, with the alarm off or when inactive
            boolean disabled = isInDebt || !isAlarmEnabled || !isActive;

            List<PaymentModeItem> paymentModeItems= new ArrayList<>();

            // Each item copies the counts and prices from the config fields whose prefix matches
            // its tier; the tariff, paid-to date and disabled flags are the same for all three.
            PaymentModeItem economyItem = new PaymentModeItem();
            economyItem.id = "free";
            economyItem.title = getString(R.string.TEXT_SUBSRIBTION_ECONOM);
            economyItem.alarmsCount = configSummary.economAlarm;
            economyItem.devicesCount = configSummary.economDevice;
            economyItem.accountPrice = configSummary.economCost;
            economyItem.devicePrice = configSummary.economAddDevice;
            economyItem.alarmPrice = configSummary.economAddAlarm;
            economyItem.tariffSet = accountSummary.isTariffSet();
            // Only the item whose id equals the account mode is selected. For example, mode "full"
            // leaves free and lite unselected, and a mode matching no id selects none.
            economyItem.selected = accountSummary.mode.equals(economyItem.id);
            economyItem.paidToDate = accountSummary.paidToDate;
            economyItem.disabled = disabled;
            accountSummary.getRecommendationTotal();
            paymentModeItems.add(economyItem);

            PaymentModeItem liteItem = new PaymentModeItem();
            liteItem.id = "lite";
            liteItem.title = getString(R.string.TEXT_SUBSRIBTION_LITE);
            liteItem.alarmsCount = configSummary.liteAlarm;
            liteItem.devicesCount = configSummary.liteDevice;
            liteItem.accountPrice = configSummary.liteCost;
            liteItem.devicePrice = configSummary.liteAddDevice;
            liteItem.alarmPrice = configSummary.liteAddAlarm;
            liteItem.tariffSet = accountSummary.isTariffSet();
            liteItem.selected = accountSummary.mode.equals(liteItem.id);
            liteItem.paidToDate = accountSummary.paidToDate;
            liteItem.disabled = disabled;
            accountSummary.getRecommendationTotal();
            paymentModeItems.add(liteItem);

            PaymentModeItem fullItem = new PaymentModeItem();
            fullItem.id = "full";
            fullItem.title = getString(R.string.TEXT_SUBSRIBTION_FULL);
            fullItem.alarmsCount = configSummary.fullAlarm;
            fullItem.devicesCount = configSummary.fullDevice;
            fullItem.accountPrice = configSummary.fullCost;
            fullItem.devicePrice = configSummary.fullAddDevice;
            fullItem.alarmPrice = configSummary.fullAddAlarm;
            fullItem.tariffSet = accountSummary.isTariffSet();
            fullItem.selected = accountSummary.mode.equals(fullItem.id);
            fullItem.paidToDate = accountSummary.paidToDate;
            fullItem.disabled = disabled;
            accountSummary.getRecommendationTotal();
            paymentModeItems.add(fullItem);

            // The first update creates the adapter and attaches it to the list; later updates only
            // swap its items, so the list keeps the same adapter.
            if(adapter == null) {
                adapter = new PaymentAdapter(paymentModeItems, this);
                mRecycler.setAdapter(adapter);
            } else {
                adapter.setItems(paymentModeItems);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setChecked(boolean result) {
        if(continuePayment) {
            showBalanceDetails();
        }
    }
}
