/*
 * Loads payment-history cards into a grid in two stages. refreshCards asks the repository to load
 * payment history, and when that finishes onCardsFetched stamps lastRequestTime, clears busy and
 * calls subscribeCardList, which reads the history list on an io thread and hands it to
 * updateCardList on the main thread. attachView runs subscribeCardList directly, so a newly
 * attached view gets the current list without a refresh.
 */
package com.sytalor.sosbutton.presentation;

import com.sytalor.sosbutton.core.SosRepository;
import com.sytalor.sosbutton.data.model.AccountSummary;
import com.sytalor.sosbutton.data.model.TransactionInfo;
import com.sytalor.sosbutton.response.PaymentHistoryResponse;
import com.sytalor.sosbutton.lifecycle.BasePresenter;
import com.sytalor.sosbutton.view.ItemGridView;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter for the card grid. refreshCards fetches payment history at most once per 5 seconds
 * unless forced, and the grid is filled from the repository's payment history list.
 */
public class CardListPresenter extends BasePresenter<ItemGridView> {
    /**
     * Zero until the first load that finishes with a view attached, so the first refresh is never
     * throttled.
     */
    private long lastRequestTime;
    private final List<TransactionInfo> products = new ArrayList<>();

    public CardListPresenter(SosRepository api) {
        this.service = api;
    }

    // A fetch finished less than 5 seconds ago counts as fresh enough
    private boolean isRefreshThrottled() {
        // Example: a load that finished at 10000 ms blocks a call at 13000 (3000 < 5000) but not
        // one at 15000, where the difference equals the limit.
        return System.currentTimeMillis() - lastRequestTime < 5 * 1000;
    }

    private void updateCardList(ArrayList list) throws Exception {
        synchronized (list) {
            // The presenter keeps its own list: clearing and refilling replaces the previous
            // cards, and the view is handed this same products instance on each update.
            products.clear();
            products.addAll(list);
            getView().showGridItems(products);
        }
    }

    private void fetchCards(SingleEmitter e) throws Exception {
        // If requestPaymentHistory throws or returns null, the Single ends in error, which
        // subscribeCardList ignores, leaving the grid as it was.
        e.onSuccess(service.requestPaymentHistory());
    }

    private void onCardsFetched(PaymentHistoryResponse response) throws Exception {
        if(!hasView()) { return; }
        // Stamped only when a view is present; the response is not read, since the cards come from
        // the follow-up subscribeCardList call.
        lastRequestTime = System.currentTimeMillis();
        getView().setBusy(false);

        subscribeCardList();
    }

    private void handleError(Throwable e) throws Exception {
        handleErrorWithCode(e, -1);
    }

    private Single<ArrayList<TransactionInfo>> createCardListObservable() {
        return Single.create(this::fetchCards);
    }

    public void subscribeCardList() {
        addDisposable(createCardListObservable()
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::updateCardList, (e) -> {})
        );
    }

    @Override public void refresh() {
        super.refresh();
        refreshCards(true, false);
    }

    @Override protected void setState(AccountSummary state) {
        super.setState(state);
        getView().showGridItem(state);
    }

    public void attachView(ItemGridView view) {
        super.attach(view);
        subscribeCardList();
    }

    public void refreshCards(boolean showBusy, boolean force) {
        if (!hasView()) { return; }

        if (!force && isRefreshThrottled()) {
            getView().setBusy(false);
            return;
        }

        getView().setBusy(showBusy);

        addDisposable(service.loadPaymentHistory()
            .subscribe(this::onCardsFetched, this::handleError)
        );
    }
}
