/*
 * Lists the user's payment transactions in a swipe-to-refresh RecyclerView fed by
 * CardListPresenter. Each new view drops any earlier adapter and then attaches to the presenter.
 * Every onResume asks for a refresh, and a pull-down gesture requests a reload through
 * refreshCards. The presenter answers through the ItemGridView callbacks: setBusy drives the
 * spinner, showGridItems fills the list and toggles the empty-state block, and showGridItem sets
 * the empty-state text. A null adapter field means the next item list builds a new adapter;
 * otherwise items are swapped into the existing one.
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
import com.sytalor.sosbutton.data.model.TransactionInfo;
import com.sytalor.sosbutton.presentation.CardListPresenter;
import com.sytalor.sosbutton.navigation.Refreshable;
import com.sytalor.sosbutton.view.ItemGridView;
import com.sytalor.sosbutton.ui.adapters.PaymentHistoryAdapter;

import java.util.List;

import javax.inject.Inject;

public class PaymentHistoryFragment extends BaseFragment implements ItemGridView {

  @BindView(R.id.header_title)
  TextView mHeaderTitle;
  @BindView(R.id.recycler)
  RecyclerView mHistoryRecycler;
  @BindView(R.id.swipeRefreshLayout)
  SwipeRefreshLayout mRefreshLayout;
  @BindView(R.id.empty_content)
  LinearLayout mEmptyContentContainer;
  @BindView(R.id.empty_content_title)
  TextView mEmptyContentTitle;

  @Inject
  CardListPresenter presenter;

  /**
   * Null until the first item list for the current view arrives.
   */
  private PaymentHistoryAdapter adapter;

  /**
   * Prepares a fresh list for a new view: it registers the pull-to-refresh handler, installs a
   * vertical layout manager and detaches the adapter, so the next showGridItems builds a new one.
   */
  private void resetList() {
    mRefreshLayout.setOnRefreshListener(() -> {
      reloadPayments();
    });

    mHistoryRecycler.setLayoutManager(new LinearLayoutManager(getContext(),
            RecyclerView.VERTICAL,false));
    if (mHistoryRecycler != null) {
      mHistoryRecycler.setAdapter(null);
    }
    adapter = null;
  }

  /**
   * Triggered by the swipe gesture; the spinner the gesture starts is stopped by setBusy(false) or
   * showGridItems.
   */
  private void reloadPayments() {
    presenter.refreshCards(true, false);
  }

  public static PaymentHistoryFragment newInstance() {
    PaymentHistoryFragment fragment = new PaymentHistoryFragment();
    return fragment;
  }

  /**
   * Builds the adapter for the first item list of a view and installs it with its own vertical
   * layout manager.
   */
  private void showPayments(List<TransactionInfo> items) {
    adapter = new PaymentHistoryAdapter(items);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
            RecyclerView.VERTICAL, false);
    mHistoryRecycler.setLayoutManager(layoutManager);
    mHistoryRecycler.setAdapter(adapter);
  }

  @Override
  public int getContainerId() {
    return R.id.container;
  }

  /**
   * Only sets the empty-state message; the summary itself is not shown here.
   */
  @Override
  public void showGridItem(AccountSummary summary) {
    mEmptyContentTitle.setText(R.string.TEXT_NO_PAYMENT_HISTORY);
  }

  @Override
  public void setBusy(boolean isBusy) {
    mRefreshLayout.setRefreshing(isBusy);
  }

  /**
   * For example, 0 items leave the empty-state block visible and 3 items hide it; the spinner is
   * stopped in both cases.
   */
  @Override
  public void showGridItems(List<TransactionInfo> items) {
    if (adapter == null) {
      showPayments(items);
    } else {
      adapter.setItems(items);
    }
    mRefreshLayout.setRefreshing(false);

    mEmptyContentContainer.setVisibility(items.size() > 0 ? View.GONE : View.VISIBLE);
  }

  @Override
  public String getFragmentTag() {
    return PaymentHistoryFragment.class.getSimpleName();
  }

  private void navigateBack() {
    Refreshable refreshable = this.refreshable;
    // Nothing happens when no Refreshable has been set on the base fragment.
    if (refreshable != null) {
      refreshable.refresh();
    }
  }

  @OnClick(R.id.back)
  public void onBackClick() {
    if (!isClickAllowed() || !isAlive()) {
      return;
    }
    navigateBack();
  }

  /* Lifecycle methods */

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getFragmentComponent().injectPaymentHistoryFragment(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_payment_history, container, false);
  }

  /**
   * Detaching first means no presenter callback reaches this fragment after its adapter is
   * dropped.
   */
  @Override
  public void onDestroy() {
    if (presenter != null) {
      presenter.detach();
    }
    if (mHistoryRecycler != null) {
      mHistoryRecycler.setAdapter(null);
    }
    adapter = null;

    super.onDestroy();
  }

  /**
   * Refreshes on every resume, including the first one after onViewCreated, so returning to the
   * screen reloads the history.
   */
  @Override
  public void onResume() {
    super.onResume();

    presenter.refresh();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    ButterKnife.bind(this, view);

    // Runs before attachView, so a stale adapter is dropped before the presenter can send items.
    resetList();
    presenter.attachView(this);
    presenter.logScreenView(getActivity(),"PaymentHistoryFragment");
    mHeaderTitle.setText(R.string.BALANCE_PAYMENT_HISTORY);
  }
}
