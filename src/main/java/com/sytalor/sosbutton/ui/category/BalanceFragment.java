/*
 * Shows the account's balance screen: tariff name, paid-to date or amount due, cash balance,
 * recommended bill, security departure count and any pending tariff change. The presenter is
 * injected in onCreate, gets the fragment as its ItemDetailView in onViewCreated, is refreshed on
 * each onResume and detached in onDestroy, and account data reaches the screen through
 * showItemDetail. Each tap handler returns early unless isClickAllowed() passes and then replaces
 * the screen with another fragment, some choosing the target from presenter.isEnabled() and the
 * presenter state's note.
 */
package com.sytalor.sosbutton.ui.category;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import javax.inject.Inject;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.base.BaseFragment;
import com.sytalor.sosbutton.data.model.AccountSummary;
import com.sytalor.sosbutton.presentation.ButtonStatusPresenter;
import com.sytalor.sosbutton.view.ItemDetailView;
import com.sytalor.sosbutton.utils.FormatUtils;

public class BalanceFragment extends BaseFragment implements ItemDetailView {

    /**
     * Takes no arguments, since all shown content comes from the presenter once the view exists.
     */
    public static BalanceFragment newInstance() {
        return new BalanceFragment();
    }

    @BindView(R.id.header_title)
    TextView mHeaderTitle;

    @BindView(R.id.tarif_name)
    TextView mTarifName;

    @BindView(R.id.paid_title)
    TextView mTarifPaidTitle;

    @BindView(R.id.paid_value)
    TextView mTarifPaidValue;

    @BindView(R.id.subscription_text)
    TextView mSubscriptionButton;

    @BindView(R.id.security_departures_count_text)
    TextView mSecurityDeparturesCount;

    @BindView(R.id.balance_text)
    TextView mBalance;

    @BindView(R.id.billing_text)
    TextView mBilling;

    @BindView(R.id.billing)
    LinearLayout mBillingLayout;

    @BindView(R.id.changed_tarif_layout)
    LinearLayout mChangedTarifLayout;

    @BindView(R.id.changed_tarif)
    TextView mChangedTarif;

    @Inject
    ButtonStatusPresenter presenter;

    @Override
    public int getContainerId() {
        return R.id.container;
    }

    @Override
    public String getFragmentTag() {
        return BalanceFragment.class.getSimpleName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to happen here, because onViewCreated uses presenter right away.
        getFragmentComponent().injectBalanceFragment(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false so the inflated layout is returned and the fragment framework adds
        // it to container itself.
        return inflater.inflate(R.layout.fragment_balance, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound before the fragment is handed to the presenter, so the view fields are
        // set by the time any data is shown.
        ButterKnife.bind(this, view);

        presenter.attach(this);
        presenter.logScreenView(getActivity(), "BalanceFragment");
        mHeaderTitle.setText(R.string.MENU_BALANCE_TITLE);
    }

    @OnClick(R.id.subscription)
    public void onPayClicked() {
        if (!isClickAllowed())
            return;

        // When the presenter is enabled, an existing note leads to subscription management and no
        // note leads to card verification. Otherwise the user is sent to pick a payment mode
        // first.
        if (presenter.isEnabled()) {
            if (presenter.getState().hasNote()) {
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
        if (!isClickAllowed())
            return;

        // When the presenter is not enabled, both pay buttons lead to the same payment-mode picker
        // with true passed to newContinueInstance; when it is enabled, this one opens the code
        // payment screen instead.
        if (presenter.isEnabled()) {
            replaceWithFragment(PaymentCodeFragment.newInstance());
        } else {
            replaceWithFragment(PaymentModeFragment.newContinueInstance(true));
        }
    }

    @OnClick(R.id.balance)
    public void onPaymentHistoryClicked() {
        if (!isClickAllowed())
            return;
        replaceWithFragment(PaymentHistoryFragment.newInstance());
    }

    @OnClick(R.id.tarif)
    public void onTarifClicked() {
        if (!isClickAllowed())
            return;
        replaceWithFragment(PaymentModeFragment.newInstance());
    }

    @OnClick(R.id.billing)
    public void onBillingClicked() {
        if (!isClickAllowed())
            return;
        replaceWithFragment(BalanceDetailsFragment.newInstance());
    }

    /**
     * The banner is visible only while isModeChanging() is true, and when hidden its old text is
     * left untouched. The template gets three arguments in order: the paid-to date (empty string
     * if null), the current mode name and the next mode name.
     */
    private void updateStatus(AccountSummary details) {
        boolean isChanged = details.isModeChanging();
        mChangedTarifLayout.setVisibility(isChanged ? View.VISIBLE : View.GONE);
        if (isChanged) {
            mChangedTarif.setText(String.format(getContext().getString(R.string.TITLE_TARIF_WILL_BE_CHANGED),
                    details.paidToDate == null ? "" : details.paidToDate,
                    FormatUtils.getModeName(getContext(), details.mode),
                    FormatUtils.getModeName(getContext(), details.nextMode)
            ));
        }
    }

    @OnClick(R.id.back)
    public void onBackClick() {
        if (!isClickAllowed()) return;
        // Both guards must pass, and then only the refreshable, if set, is refreshed; no fragment
        // replacement happens here.
        if (!isAlive()) return;
        if (null != refreshable) {
            refreshable.refresh();
        }
    }

    @Override
    public void showItemDetail(AccountSummary item) {
        updateStatus(item);
        boolean isActive = item.isActive();
        boolean isDept = item.isInDebt();
        boolean isAlarmEnabled = item.isAlarmEnabled();
        // Payment is prompted when any one of debt, disabled alarm or inactive account holds. For
        // example, active with alarm on and no debt gives false: grey "paid to" title, green
        // paidToDate value and the billing row hidden; being in debt gives true: red "should pay"
        // title, a red value of the recommendation total followed by the TEXT_UAH string, and the
        // billing row shown.
        boolean shouldToPay = isDept || !isAlarmEnabled || !isActive;
        String uah = getContext().getString(R.string.TEXT_UAH);
        mTarifName.setText(FormatUtils.getModeName(getContext(), item.mode));
        mTarifPaidTitle.setText(getString(shouldToPay ? R.string.TEXT_BALANCE_SHOULD_PAY : R.string.TEXT_BALANCE_DETAILS_PAID_TO));
        // The non-breaking space keeps the amount and the currency text together on one line.
        mTarifPaidValue.setText(shouldToPay ? item.getRecommendationTotal() + "\u00A0" + uah :item.paidToDate);
        mTarifPaidTitle.setTextColor(getContext().getColor(shouldToPay ? R.color.red_100 : R.color.grey_400));
        mTarifPaidValue.setTextColor(getContext().getColor(shouldToPay ? R.color.red_100 : R.color.green_100));

        // Appending "" turns the count into text; an int passed straight to setText would be read
        // as a string resource id.
        mSecurityDeparturesCount.setText(item.securityDeparturesCount + "");
        mBalance.setText(item.getCashBalance() + "\u00A0" + uah);
        mBilling.setText(item.getRecommendationTotal() + "\u00A0" + uah);
        mBillingLayout.setVisibility(shouldToPay ? View.VISIBLE : View.GONE);
        // The label follows hasNote(), the same flag onPayClicked checks on the presenter state to
        // pick its target.
        mSubscriptionButton.setText(item.hasNote() ? R.string.BUTTON_MANAGE_SUBSCRIPTION : R.string.BUTTON_SUBSCRIBE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, including the first one after onViewCreated, so values are reloaded
        // when the user returns from the screens the tap handlers open.
        presenter.refresh();
    }

    @Override
    public void onDestroy() {
        // The null check covers a destroy that happens without injection having run.
        if (null != presenter) {
            presenter.detach();
        }

        super.onDestroy();
    }

}
