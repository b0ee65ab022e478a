/*
 * Manages saved payment cards, payment agreement linking and subscription cancelling for an
 * ItemMenuView. Each user action logs a start event to both loggers, sets loading and sends a
 * repository request. Its success handler logs success and updates the view, and cancel, delete
 * and set-default also reload the cards. The card list is fetched through requestCards on the io
 * scheduler, sorted by NameOrderComparator and copied into the shared cards list on the main
 * thread. refreshStatus asks the server for saved cards at most once per five seconds unless
 * forced, and a "NOTIFICATION_PCVS_OK" event from the repository forces that refresh.
 */
package com.sytalor.sosbutton.presentation;

import com.sytalor.sosbutton.core.SosRepository;
import com.sytalor.sosbutton.data.model.AccountSummary;
import com.sytalor.sosbutton.data.model.PaymentCardInfo;
import com.sytalor.sosbutton.lifecycle.BasePresenter;
import com.sytalor.sosbutton.response.ApiResponse;
import com.sytalor.sosbutton.sort.NameOrderComparator;
import com.sytalor.sosbutton.view.ItemMenuView;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

public class PaymentPresenter extends BasePresenter<ItemMenuView> {
    /**
     * Cleared and refilled in place on every reload, and this same list object is what
     * showMenuItems receives.
     */
    private final List<PaymentCardInfo> cards = new ArrayList<>();
    /**
     * Milliseconds of the last successful server refresh. It stays 0 until onRefreshed first runs,
     * so the first refreshStatus is never throttled: now minus 0 is far above 5000.
     */
    private long lastRefreshTime;

    public PaymentPresenter(SosRepository service) {
        this.service = service;
    }

    /**
     * Example: last refresh at 10000 ms and now 13000 ms gives an offset of 3000, which is under
     * 5000, so this returns true.
     */
    private boolean isRecentlyRefreshed() {
        final long offset = System.currentTimeMillis() - lastRefreshTime;
        return (offset < 5000);
    }

    private void onSubscribed(ApiResponse response) throws Exception {
        if (!hasView()) {
            return;
        }

        service.logEvent("pay_aut_sub | suc");

        logEvent("pay_aut_sub_suc");

        getView().setLoading(false);

        // Unlike cancel, delete and set-default, linking an agreement does not reload the card
        // list.
        getView().hideMenu();
    }

    private void onSubscribeFailed(Throwable error) throws Exception {
        if (!hasView()) {
            return;
        }

        handleErrorWithCode(error, -1);
    }

    private void onCancelled(ApiResponse response) throws Exception {
        if (!hasView()) {
            return;
        }

        service.logEvent("pay_can_sub | suc");

        logEvent("pay_can_sub_suc");

        // The reload finishes asynchronously, so loading is cleared before the new list reaches
        // the view.
        reloadCards();

        getView().setLoading(false);

        getView().showMenu();
    }

    private void onCancelFailed(Throwable error) throws Exception {
        if (!hasView()) {
            return;
        }

        handleErrorWithCode(error, -1);
    }

    private void onCardDeleted(String label, ApiResponse response) throws Exception {
        if (!hasView()) {
            return;
        }

        service.logEvent("pay_del_crd | suc");

        logEvent("pay_del_crd_suc");

        reloadCards();

        getView().setLoading(false);

        // The label handed to deleteCard is shown as the menu title once the server confirms.
        getView().showMenuTitle(label);
    }

    private void onDeleteFailed(Throwable error) throws Exception {
        if (!hasView()) {
            return;
        }

        handleErrorWithCode(error, -1);
    }

    /**
     * Runs on the main thread because reloadCards observes there; the list is the sorted one
     * emitted by loadCards.
     */
    private void updateCards(ArrayList list) throws Exception {
        synchronized (list) {
            cards.clear();
            cards.addAll(list);

            getView().showMenuItems(cards);
        }
    }

    private void onNotification(String notification) throws Exception {
        // Only this event string is handled; any other value falls through the switch and is
        // ignored.
        switch (notification) {
            case "NOTIFICATION_PCVS_OK":
                if (!hasView()) {
                    return;
                }

                // force=true bypasses the five-second throttle, and silent=false makes
                // refreshStatus call setBusy(false) before the request.
                refreshStatus(false, true);
                break;
        }
    }

    /**
     * Runs on an io thread from reloadCards and calls requestCards synchronously, then sorts in
     * place before emitting. An exception thrown here is routed by Single.create to the empty
     * error consumer in reloadCards.
     */
    private void loadCards(SingleEmitter emitter) throws Exception {
        final ArrayList<PaymentCardInfo> list = service.requestCards();
        list.sort(new NameOrderComparator());
        emitter.onSuccess(list);
    }

    private void onRefreshed(ApiResponse response) throws Exception {
        if (!hasView()) {
            return;
        }

        // Only success stamps the time, so after a failed refresh the next call is not throttled.
        lastRefreshTime = System.currentTimeMillis();

        getView().setBusy(false);

        reloadCards();
    }

    private void onRefreshFailed(Throwable error) throws Exception {
        if (!hasView()) {
            return;
        }

        handleErrorWithCode(error, -1);
    }

    private void onSetDefaultFailed(Throwable error) throws Exception {
        if (!hasView()) {
            return;
        }

        handleErrorWithCode(error, -1);
    }

    private void onDefaultSet(String label, ApiResponse response) throws Exception {
        if (!hasView()) {
            return;
        }

        service.logEvent("pay_set_def_crd | suc");

        logEvent("pay_set_def_crd_suc");

        reloadCards();

        getView().setLoading(false);

        getView().showMenuHint(label);
    }

    /**
     * Deferred creation: loadCards runs once per subscription, so each reloadCards call fetches
     * again.
     */
    private Single<ArrayList<PaymentCardInfo>> createCardsObservable() {
        return Single.create(this::loadCards);
    }

    @Override
    public void refresh() {
        // Base refresh runs first, then a non-forced status refresh that the five-second throttle
        // may skip.
        super.refresh();

        refreshStatus(false, false);
    }

    @Override
    protected void setState(AccountSummary device) {
        super.setState(device);
        getView().showMenuItem(device);
    }

    /**
     * Listening here means subscribing to repository events. When this runs is decided by the base
     * class.
     */
    @Override
    protected void startListening() {
        subscribeAccountEvents();
    }

    /**
     * The local card list starts loading as soon as the view is attached, independent of any
     * server refresh.
     */
    public void attachView(ItemMenuView view) {
        super.attach(view);

        reloadCards();
    }

    public void subscribe() {
        if (!hasView()) {
            return;
        }

        service.logEvent("pay_aut_sub | srt");

        logEvent("pay_aut_sub_srt");

        getView().setLoading(true);

        addDisposable(service.linkPaymentAgreement()
                .subscribe(this::onSubscribed, this::onSubscribeFailed));
    }

    public void cancelSubscription() {
        if (!hasView()) {
            return;
        }

        service.logEvent("pay_can_sub | srt");

        logEvent("pay_can_sub_srt");

        getView().setLoading(true);

        addDisposable(service.cancelSubscriptionFromApi()
                .subscribe(this::onCancelled, this::onCancelFailed));
    }

    public void deleteCard(int position, String title) {
        if (!hasView()) {
            return;
        }

        service.logEvent("pay_del_crd | srt");

        logEvent("pay_del_crd_srt");

        getView().setLoading(true);

        addDisposable(service.deletePaymentCard(position)
                .subscribe(it -> onCardDeleted(title, it),
                        this::onDeleteFailed));
    }

    /**
     * Returns 0 while no state is loaded; the float literal widens to double.
     */
    public double getAmount() {
        return (getState() != null ? getState().getRecommendationTotal() : 0F);
    }

    /**
     * The error consumer is empty, so a failed load leaves the current list on screen and shows no
     * message.
     */
    public void reloadCards() {
        addDisposable(createCardsObservable()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateCards, it -> {
                }));
    }

    /**
     * silent goes straight to setBusy, so true shows busy and false hides it. Example: refresh()
     * passes (false, false); within five seconds of the last success it only clears busy,
     * otherwise it clears busy and sends the request.
     */
    public void refreshStatus(boolean silent, boolean force) {
        if (!hasView()) {
            return;
        }

        // Skip the request if the cards were refreshed less than 5 seconds ago, unless forced
        if (!force && isRecentlyRefreshed()) {
            getView().setBusy(false);
            return;
        }

        getView().setBusy(silent);

        addDisposable(service.getSavedCardsFromApi()
                .subscribe(this::onRefreshed, this::onRefreshFailed));
    }

    public void setDefaultCard(int position, String label) {
        if (!hasView()) {
            return;
        }

        service.logEvent("pay_set_def_crd | srt");

        logEvent("pay_set_def_crd_srt");

        getView().setLoading(true);

        addDisposable(service.setDefaultPaymentCard(position)
                .subscribe(it -> onDefaultSet(label, it),
                        this::onSetDefaultFailed));
    }

    /**
     * Does nothing without a repository. Otherwise events are read on io, handled on the main
     * thread, and their errors are dropped.
     */
    @Override
    public void subscribeAccountEvents() {
        if (service == null) {
            return;
        }
        addDisposable(service.getEvents()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onNotification, it -> {
                }));
    }
}
