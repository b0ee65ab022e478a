/*
 * Shows the user's payment cards in a pull-to-refresh list and turns card and subscription actions
 * into confirmation dialogs whose yes button calls PaymentPresenter. The presenter is obtained in
 * onCreate, attached once the views are bound in onViewCreated, asked for fresh data on every
 * onResume and detached in onDestroy. Results come back through the ItemMenuView callbacks:
 * showMenuItems fills or updates the card list, several others show info messages, and showMenu
 * shows a dialog whose OK leaves the screen. Leaving goes through the inherited refreshable.
 */
package com.sytalor.sosbutton.ui.category;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.sytalor.sosbutton.data.model.PaymentCardInfo;
import com.sytalor.sosbutton.navigation.Refreshable;
import com.sytalor.sosbutton.presentation.PaymentPresenter;
import com.sytalor.sosbutton.ui.adapters.CardsAdapter;
import com.sytalor.sosbutton.view.ItemMenuView;

import java.util.List;

public class SubscriptionFragment
    extends BaseFragment
    implements ItemMenuView, CardsAdapter.CardActionListener {

    /**
     * Not private so injection can assign it from the injectSubscriptionFragment call in onCreate;
     * onDestroy checks it for null in case that never ran.
     */
    PaymentPresenter presenter;

    /**
     * Null until showMenuItems first builds it; showMenuItems uses the null to choose between
     * creating a new adapter and updating this one.
     */
    private CardsAdapter adapter;

    /**
     * Bound fields are package-private because SubscriptionFragment_ViewBinding assigns them
     * directly; they are null before binding and after unbinding.
     */
    @BindView(R.id.recycler)
    RecyclerView mCardsRecycler;

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.header_title)
    TextView mHeaderTitle;

    /**
     * Runs after binding; clearing the adapter and the field makes the next showMenuItems build a
     * fresh CardsAdapter through showCards instead of updating one tied to an old view.
     */
    private void setupRecycler() {
        // A swipe asks the presenter for new data; the spinner it starts is stopped in
        // showMenuItems or by setBusy(false).
        mRefreshLayout.setOnRefreshListener(this::reloadCards);
        mCardsRecycler.setLayoutManager(new LinearLayoutManager(getContext(),
            RecyclerView.VERTICAL, false));
        if (mCardsRecycler != null) {
            mCardsRecycler.setAdapter(null);
        }
        adapter = null;
    }

    private void navigateBack() {
        // Read into a local so the check and the call see one value; with no refreshable set, back
        // and the notice's OK do nothing.
        Refreshable navigator = this.refreshable;
        if (navigator != null) {
            navigator.refresh();
        }
    }

    private void onCancelNotificationConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        navigateBack();
    }

    private void reloadCards() {
        presenter.refreshStatus(true, false);
    }

    private void onCancelSubscriptionConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        presenter.cancelSubscription();
    }

    private void onSetDefaultCardConfirmed(int cardId, String cardPan, DialogInterface dialog, int which) {
        dialog.dismiss();
        presenter.setDefaultCard(cardId, cardPan);
    }

    private void onDeleteCardConfirmed(int cardId, String cardPan, DialogInterface dialog, int which) {
        dialog.dismiss();
        presenter.deleteCard(cardId, cardPan);
    }

    private void onAutoPayConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        presenter.subscribe();
    }

    public static SubscriptionFragment newInstance() {
        SubscriptionFragment subscriptionFragment = new SubscriptionFragment();
        return subscriptionFragment;
    }

    /**
     * Builds a new adapter and layout manager each time; only showMenuItems calls it, and only
     * while adapter is null.
     */
    private void showCards(List<PaymentCardInfo> cards, String amount) {
        adapter = new CardsAdapter(cards, amount, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        mCardsRecycler.setLayoutManager(layoutManager);
        mCardsRecycler.setAdapter(adapter);
    }

    @Override
    public void onAutoPayClick() {
        // String.valueOf turns whatever getAmount returns into text that String.format puts into
        // ALERT_AUTO_PAY; an amount of 150 appears as "150".
        String amount = String.valueOf(presenter.getAmount());

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(String.format(getString(R.string.ALERT_AUTO_PAY), amount));
        builder.setPositiveButton(R.string.BUTTON_YES,
            (dialog, which) -> onAutoPayConfirmed(dialog, which));
        builder.setNegativeButton(R.string.BUTTON_NO,
            (dialog, which) -> dialog.dismiss());
        showDialog(builder);
    }

    @Override
    public void onDeleteCardClick(PaymentCardInfo card) {
        // The default card cannot be deleted here: tapping delete on it shows no dialog and does
        // nothing.
        if (card.isDefault) {
            return;
        }

        int cardId = card.cardId;
        String cardPan = card.cardPan;
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getString(R.string.ALERT_DELETE_CARD));
        builder.setPositiveButton(R.string.BUTTON_YES,
            (dialog, which) -> onDeleteCardConfirmed(cardId, cardPan, dialog, which));
        builder.setNegativeButton(R.string.BUTTON_NO,
            (dialog, which) -> dialog.dismiss());
        showDialog(builder);
    }

    @Override
    public void onCardClick(PaymentCardInfo card) {
        // Tapping the card that is already default is ignored; any other card asks for
        // confirmation before becoming default.
        if (card.isDefault) {
            return;
        }

        int cardId = card.cardId;
        String cardPan = card.cardPan;
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getString(R.string.ALERT_SET_DEFAULT_CARD));
        builder.setPositiveButton(R.string.BUTTON_YES,
            (dialog, which) -> onSetDefaultCardConfirmed(cardId, cardPan, dialog, which));
        builder.setNegativeButton(R.string.BUTTON_NO,
            (dialog, which) -> dialog.dismiss());
        showDialog(builder);
    }

    @Override
    public void showMenuHint(String cardPan) {
        showInfoMessage(String.format(getString(R.string.NOTIFICATION_PAYMENT_CARD_DEFAULT_CHANGE), cardPan));
    }

    @Override
    public int getContainerId() {
        return R.id.container;
    }

    /**
     * Like the other click handlers, it ignores the tap when isClickAllowed or isAlive is false.
     */
    @OnClick(R.id.add_card)
    public void onAddCardClick() {
        if (!isClickAllowed() || !isAlive()) {
            return;
        }

        replaceWithFragment(PaymentCardVerificationFragment.newInstance());
    }

    @OnClick(R.id.back)
    public void onBackClick() {
        if (!isClickAllowed() || !isAlive()) {
            return;
        }

        navigateBack();
    }

    @OnClick(R.id.cancel_subscription)
    public void onCancelSubscriptionClick() {
        if (!isClickAllowed() || !isAlive()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getString(R.string.ALERT_CANCEL_SUBSCRIPTION));
        builder.setPositiveButton(R.string.BUTTON_YES,
            (dialog, which) -> onCancelSubscriptionConfirmed(dialog, which));
        builder.setNegativeButton(R.string.BUTTON_NO,
            (dialog, which) -> dialog.dismiss());
        showDialog(builder);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before onViewCreated, which uses presenter without a null check.
        getFragmentComponent().injectSubscriptionFragment(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subscription, container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.detach();
        }
        // Detaching the adapter lets the RecyclerView drop its reference to the card list before
        // the fragment goes away.
        if (mCardsRecycler != null) {
            mCardsRecycler.setAdapter(null);
        }

        adapter = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every return to the foreground, so the list reloads each time the screen becomes
        // visible; it relies on attachView having run in onViewCreated.
        presenter.refresh();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binding must come before setupRecycler and the header text, which use the bound views.
        ButterKnife.bind(this, view);

        setupRecycler();

        // Attached only after the views exist, since presenter callbacks such as setBusy and
        // showMenuItems touch bound views.
        presenter.attachView(this);
        presenter.logScreenView(getActivity(), "SubscriptionFragment");

        mHeaderTitle.setText(R.string.BUTTON_MANAGE_SUBSCRIPTION);
    }

    @Override
    public void showMenu() {
        // Its only button, OK, dismisses the dialog and leaves the screen through navigateBack;
        // there is no way to stay.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getString(R.string.NOTIFICATION_PAYMENT_SUBSCRIPTION_CANCEL));
        builder.setPositiveButton(R.string.BUTTON_OK,
            (dialog, which) -> onCancelNotificationConfirmed(dialog, which));
        showDialog(builder);
    }

    @Override
    public void showMenuItem(AccountSummary buttonsInfo) {
        /* Do nothing */
    }

    @Override
    public void showMenuItems(List<PaymentCardInfo> cards) {
        // On the first call adapter is null and showCards builds it; later calls pass the new
        // cards and amount into the existing adapter.
        String amount = String.valueOf(presenter.getAmount());
        if (adapter == null) {
            showCards(cards, amount);
        } else {
            adapter.setCards(cards, amount);
        }

        // Stops the refresh spinner once data arrives, whichever path was taken.
        mRefreshLayout.setRefreshing(false);
    }

    @Override
    public void showMenuTitle(String buttonInfo) {
        showInfoMessage(String.format(getString(R.string.NOTIFICATION_PAYMENT_CARD_DELETED), buttonInfo));
    }

    @Override
    public void hideMenu() {
        showInfoMessage(getString(R.string.ALERT_AUTO_PAY_REQUEST_SENT));
    }

    @Override
    public void setBusy(boolean busy) {
        mRefreshLayout.setRefreshing(busy);
    }

    @Override
    public String getFragmentTag() {
        return SubscriptionFragment.class.getSimpleName();
    }
}
