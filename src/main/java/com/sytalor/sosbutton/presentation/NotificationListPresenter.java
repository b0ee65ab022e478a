/*
 * Presents notifications. reloadNotifications reads them from the repository on an io thread and
 * hands them to the view on the main thread. refreshData fetches events from the server and, on
 * success, reloads. bind starts the local load and also marks notifications as viewed, and a
 * successful mark then asks for the notification count again. Fetches are throttled for 5000 ms
 * after each successful one unless forced.
 */
package com.sytalor.sosbutton.presentation;

import com.sytalor.sosbutton.core.SosRepository;
import com.sytalor.sosbutton.data.model.AccountSummary;
import com.sytalor.sosbutton.data.model.NotificationItem;
import com.sytalor.sosbutton.response.ApiResponse;
import com.sytalor.sosbutton.lifecycle.BasePresenter;
import com.sytalor.sosbutton.view.ProductListView;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

public class NotificationListPresenter extends BasePresenter<ProductListView> {
    private final List<NotificationItem> notifications = new ArrayList<>();

    /**
     * Set only in onRefreshed. It is zero before the first success, so the first refresh is never
     * throttled.
     */
    private long lastUpdate;

    public NotificationListPresenter(SosRepository service) {
        this.service = service;
    }

    private boolean isRecentlyUpdated() {
        return (System.currentTimeMillis() - lastUpdate) < 5000L;
    }

    private void onListLoaded(ArrayList<NotificationItem> list) throws Exception {
        // notifications is refilled rather than replaced, so showProducts always receives the same
        // list instance.
        synchronized (list) {
            notifications.clear();
            notifications.addAll(list);

            getView().showProducts(notifications);
        }
    }

    private void loadNotifications(SingleEmitter<ArrayList<NotificationItem>> emitter) throws Exception {
        // Emits whatever requestNotifications returns, with no sorting.
        emitter.onSuccess(service.requestNotifications());
    }

    private void onRefreshed(ApiResponse result) throws Exception {
        if (!hasView())
            return;

        lastUpdate = System.currentTimeMillis();

        getView().setBusy(false);
        reloadNotifications();
    }

    private void onRefreshError(Throwable e) throws Exception {
        // Busy is not cleared here; the error goes to the inherited handler with -1.
        handleErrorWithCode(e, -1);
    }

    private void onSubscribed(ApiResponse result) throws Exception {
        // The server has accepted the viewed mark, so the count is requested again.
        // subscribeAccount ignores its result.
        subscribeAccount();
    }

    private Single<ArrayList<NotificationItem>> loadObservable() {
        return Single.create(this::loadNotifications);
    }

    private void subscribeUpdates() {
        if (!hasView())
            return;

        addDisposable(service.setNotificationsViewed()
                .subscribe(b -> onSubscribed(b), e -> {

        }));
    }

    @Override
    public void refresh() {
        super.refresh();

        // Mandatory, so busy shows during the fetch. Inside the throttle window nothing is
        // fetched.
        refreshData(true, false);
    }

    @Override
    protected void setState(AccountSummary state) {
        super.setState(state);
        getView().showListItem(state);
    }

    public void bind(ProductListView view) {
        attach(view);

        reloadNotifications();
        // The viewed mark is sent on every bind, after the local load has been started.
        subscribeUpdates();
    }

    public void subscribeAccount() {
        addDisposable(service.requestNotificationCount()
                .subscribe(b -> {

                }, e -> {

                }));
    }

    public void reloadNotifications() {
        // Errors are dropped, leaving the previous list on screen.
        addDisposable(loadObservable()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onListLoaded, e -> {

                }));
    }

    public void refreshData(boolean mandatory, boolean force) {
        if (!hasView()) {
            return;
        }

        if (!force && isRecentlyUpdated()) {
            getView().setBusy(false);
            return;
        }

        getView().setBusy(mandatory);
        addDisposable(service.loadEvents()
                .subscribe(b -> onRefreshed(b), e -> onRefreshError(e)));
    }
}
