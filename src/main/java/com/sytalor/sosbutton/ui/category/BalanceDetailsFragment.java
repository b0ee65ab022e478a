/*
 * Shows the account's balance breakdown and routes the user to payment screens. The presenter is
 * injected in onCreate, attached in onViewCreated after the views are bound, asked to refresh on
 * every onResume and detached in onDestroy. It delivers data through showItemSummary, which fills
 * the rows and hides those with nothing to show. The two payment buttons pick their next fragment
 * from the presenter's isEnabled and the state's hasNote.
 */
package com.sytalor.sosbutton.ui.category;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.base.BaseFragment;
import com.sytalor.sosbutton.data.model.AccountSummary;
import com.sytalor.sosbutton.data.model.RecommendationSumDto;
import com.sytalor.sosbutton.presentation.AlarmStatusPresenter;
import com.sytalor.sosbutton.view.ItemSummaryView;
import com.sytalor.sosbutton.utils.FormatUtils;

public class BalanceDetailsFragment extends BaseFragment implements ItemSummaryView {

    @BindView(R.id.paid_layout)
    LinearLayout mPaidLayout;
    @BindView(R.id.paid)
    TextView mPaid;
    @BindView(R.id.balance)
    TextView mBalance;
    @BindView(R.id.account_layout)
    LinearLayout mAccountLayout;
    @BindView(R.id.account)
    TextView mAccount;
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
    @BindView(R.id.changed_tarif_layout)
    LinearLayout mChangedTarifLayout;
    @BindView(R.id.changed_tarif)
    TextView mChangedTarif;
    @BindView(R.id.subscription_text)
    TextView mSubscriptionButton;
    @BindView(R.id.header_title)
    TextView mHeaderTitle;

    /**
     * Package-visible so the fragment component can inject it in onCreate; every click handler and
     * onResume rely on it being set.
     */
    AlarmStatusPresenter balancePresenter;

    public static BalanceDetailsFragment newInstance() {
        return new BalanceDetailsFragment();
    }

    @OnClick(R.id.back)
    public void onBackClick() {
        if (!isClickAllowed()) return;
        // Back does not pop this fragment; when the fragment is alive and the inherited
        // refreshable is set, it asks that to refresh.
        if (isAlive()) {
            if (refreshable != null) {
                refreshable.refresh();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentComponent().injectBalanceDetailsFragment(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_balance_details, container, false);
    }

    @Override
    public void onDestroy() {
        if (balancePresenter != null) {
            balancePresenter.detach();
        }
        super.onDestroy();
    }

    @OnClick(R.id.subscription)
    public void onPayClicked() {
        if (!isClickAllowed()) return;
        // There are three outcomes: enabled with a note goes to SubscriptionFragment, enabled
        // without one goes to PaymentCardVerificationFragment, and not enabled goes to
        // PaymentModeFragment in continue mode. The button label set in showItemSummary uses the
        // same hasNote test.
        if (balancePresenter.isEnabled()) {
            if (balancePresenter.getState().hasNote()) {
                replaceWithFragment(SubscriptionFragment.newInstance());
            } else {
                replaceWithFragment(PaymentCardVerificationFragment.newInstance());
            }
        } else {
            replaceWithFragment(PaymentModeFragment.newContinueInstance(true));
        }
    }

    @OnClick(R.id.pay_scretch)
    public void onPayScretchClicked() {
        if (!isClickAllowed()) return;
        // When not enabled, both payment buttons lead to the same
        // PaymentModeFragment.newContinueInstance(true) screen.
        if (balancePresenter.isEnabled()) {
            replaceWithFragment(PaymentCodeFragment.newInstance());
        } else {
            replaceWithFragment(PaymentModeFragment.newContinueInstance(true));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on each resume, not only when the screen is first shown.
        balancePresenter.refresh();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come before attach so the views exist if the presenter shows a summary
        // straight away.
        ButterKnife.bind(this, view);
        balancePresenter.attach(this);
        balancePresenter.logScreenView(getActivity(), "BalanceDetailsFragment");
        mHeaderTitle.setText(R.string.TITLE_BALANCE_DETAILS_TITLE);
    }

    @Override
    public void showItemSummary(AccountSummary summary) {
        // The whole update sits in one try: any exception, such as getContext() returning null
        // once the fragment is detached, is logged, and the remaining views keep their old values.
        try {
            boolean isModeChanging = summary.isModeChanging();
            mChangedTarifLayout.setVisibility(isModeChanging ? View.VISIBLE : View.GONE);

            if (isModeChanging) {
                // A null paidToDate becomes empty text in the mode-change message; both mode names
                // come from FormatUtils.
                mChangedTarif.setText(String.format(getContext().getString(R.string.TITLE_TARIF_WILL_BE_CHANGED),
                        summary.paidToDate == null ? "" : summary.paidToDate,
                        FormatUtils.getModeName(getContext(), summary.mode),
                        FormatUtils.getModeName(getContext(), summary.nextMode)
                ));
            }

            RecommendationSumDto recommendation = summary.recommendationSum;

            // Each cost row appears only when recommendation exists and its own field is positive,
            // and the devices row depends on devicesCount, not on the devices amount. For example,
            // account 50 with devicesCount 0 and securityDepartures 0 shows only the account row,
            // and the hidden rows are given 0.
            boolean accountExceeded = recommendation != null && recommendation.account > 0;
            boolean devicesExceeded = recommendation != null && recommendation.devicesCount > 0;
            boolean securityExceeded = recommendation != null && recommendation.securityDepartures > 0;

            double account = accountExceeded ? recommendation.account : 0;
            int devicesCount = devicesExceeded ? recommendation.devicesCount : 0;
            double devices = devicesExceeded ? recommendation.devices : 0;
            double security = securityExceeded ? recommendation.securityDepartures : 0;

            // Total and balance come from the summary's own getters, not from summing the rows
            // here.
            double total = summary.getRecommendationTotal();
            double balance = summary.getCashBalance();
            String currency = getContext().getString(R.string.TEXT_UAH);

            // The paid-until row is hidden for a new account or when paidToDate is null, though
            // mPaid is still set below.
            mPaidLayout.setVisibility(summary.isNew() || summary.paidToDate == null ? View.GONE : View.VISIBLE);
            mAccountLayout.setVisibility(accountExceeded ? View.VISIBLE : View.GONE);
            mSecurityDeparturesLayout.setVisibility(securityExceeded ? View.VISIBLE : View.GONE);
            mDeviceLayout.setVisibility(devicesExceeded ? View.VISIBLE : View.GONE);

            mPaid.setText(summary.paidToDate);
            // The doubles are joined by string concatenation, so 50 is shown as "50.0" followed by
            // the TEXT_UAH string, with no rounding or locale formatting.
            mBalance.setText(balance + " " + currency);
            mTotal.setText(total + " " + currency);
            mAccount.setText(account + " " + currency);

            mDevice.setText(devices + " " + currency);
            // devicesCount both fills the message and picks the plural form of AdditionalDevice,
            // so 1 and 3 can get different wording.
            mDeviceTitle.setText(String.format(getContext().getString(R.string.TEXT_BALANCE_DETAILS_ADD_DEVICE),
                    String.valueOf(devicesCount),
                    getContext().getResources().getQuantityString(R.plurals.AdditionalDevice, devicesCount)));

            mSecurityDepartures.setText(security + " " + currency);
            // hasNote picks the label, matching the branch onPayClicked takes.
            mSubscriptionButton.setText(summary.hasNote() ? R.string.BUTTON_MANAGE_SUBSCRIPTION : R.string.BUTTON_SUBSCRIBE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getFragmentTag() {
        // The tag is the simple class name, "BalanceDetailsFragment".
        return BalanceDetailsFragment.class.getSimpleName();
    }

    @Override
    public int getContainerId() {
        return R.id.container;
    }
}
