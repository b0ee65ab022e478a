/*
 * Keeps a notification count on screen. Each setState shows the account and reads the count stored
 * in the repository. refresh asks for a new count through loadCounter. An
 * ACTION_REFRESH_NOTIFICATIONS_COUNT event re-reads the stored count without touching the account.
 */
package com.sytalor.sosbutton.presentation;

import com.sytalor.sosbutton.core.SosRepository;
import com.sytalor.sosbutton.data.model.AccountSummary;
import com.sytalor.sosbutton.lifecycle.BasePresenter;
import com.sytalor.sosbutton.view.ItemCountView;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Shows the account and a count taken from service.getNotificationsCount().
 */
public class NotificationsPresenter extends BasePresenter<ItemCountView> {

    public NotificationsPresenter(SosRepository service) {
        this.service = service;
    }

    private void onAction(String s) throws Exception {
        switch (s) {

            case "ACTION_REFRESH_NOTIFICATIONS_COUNT":
                // The event stream is not tied to the view, so an event after detach is skipped
                // here.
                if (!hasView())
                    return;

                int count = service.getNotificationsCount();

                getView().showCount(count);
                break;
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        loadCounter();
    }

    @Override
    protected void setState(AccountSummary state) {
        super.setState(state);
        getView().showItem(state);

        int count = service.getNotificationsCount();

        getView().showCount(count);
    }

    @Override
    protected void startListening() {
        subscribeAccountEvents();
    }

    public void loadCounter() {
        // Both result and error are ignored; the view is updated only by onAction or setState.
        addDisposable(service.requestNotificationCount()
                .subscribe(b -> {

                }, e -> {

                }));
    }

    @Override
    public void subscribeAccountEvents() {
        if (service == null) {
            return;
        }

        addDisposable(service.getEvents().subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onAction, e -> {

        }));
    }
}
