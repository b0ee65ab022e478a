/*
 * Presents the button list. reloadButtons reads the repository's list on an io thread, sorts it
 * with FlagOrderComparator and hands it to the view on the main thread. refreshData fetches from
 * the server and, on success, starts that same reload. ACTION_REFRESH_ACCOUNT and
 * ACTION_REFRESH_BUTTONS events both re-read the account, and the second also reloads the list.
 * lastUpdate, set only after a successful fetch, drives the throttle, and loaded turns true after
 * the first local load.
 */
package com.sytalor.sosbutton.presentation;

import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.core.SosRepository;
import com.sytalor.sosbutton.data.model.AccountSummary;
import com.sytalor.sosbutton.data.model.DeviceView;
import com.sytalor.sosbutton.response.ApiResponse;
import com.sytalor.sosbutton.storage.config.Dimensions;
import com.sytalor.sosbutton.sort.FlagOrderComparator;
import com.sytalor.sosbutton.lifecycle.BasePresenter;
import com.sytalor.sosbutton.view.ItemsListView;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a sorted local copy of the buttons. Remote fetches are throttled to one per 5000 ms
 * unless forced.
 */
public class ButtonListPresenter extends BasePresenter<ItemsListView> {

    private final List<DeviceView> buttons = new ArrayList<>();

    private boolean loaded;
    /**
     * Zero until the first successful fetch, so the current time minus zero is far above 5000 and
     * the first refreshData always reaches the server.
     */
    private long lastUpdate;

    public ButtonListPresenter(SosRepository service) {
        this.service = service;
    }

    private boolean isRecentlyUpdated() {
        return (System.currentTimeMillis() - lastUpdate) < 5000L;
    }

    private void onListLoaded(ArrayList<DeviceView> list) throws Exception {
        synchronized (list) {

            loaded = true;
            // buttons is cleared and refilled rather than replaced, so showItems always receives
            // the same list instance.
            buttons.clear();
            buttons.addAll(list);

            getView().showItems(buttons);
        }
    }

    private void onAction(String action) throws Exception {
        switch (action) {

            case "ACTION_REFRESH_ACCOUNT":
                loadState();
                break;
            case "ACTION_REFRESH_BUTTONS":
                // The local reload is started before the account reload. Both only start
                // asynchronous work.
                reloadButtons();
                loadState();
                break;
        }
    }

    private void loadSorted(SingleEmitter<ArrayList<DeviceView>> emitter) throws Exception {

        ArrayList<DeviceView> list = service.getButtonsList();
        // Sorts the list from getButtonsList in place before emitting it.
        list.sort(new FlagOrderComparator());
        emitter.onSuccess(list);
    }

    private void onRefreshed(ApiResponse result) throws Exception {
        if (!hasView())
            return;

        lastUpdate = System.currentTimeMillis();

        getView().setBusy(false);

        reloadButtons();
    }

    private void onRefreshError(Throwable ex) throws Exception {
        if (!hasView())
            return;

        getView().setBusy(false);
    }

    private Single<ArrayList<DeviceView>> loadObservable() {
        return Single.create(this::loadSorted);
    }

    @Override
    public void refresh() {
        super.refresh();

        // Neither mandatory nor forced, so inside the throttle window nothing is fetched and busy
        // is cleared.
        refreshData(false, false);
        // Starts requestNotificationCount; both its result and its error are ignored.
        subscribeAccount();
    }

    @Override
    protected void setState(AccountSummary state) {
        super.setState(state);
        getView().showItem(state);
    }

    @Override
    protected void startListening() {
        subscribeAccountEvents();
    }

    public boolean hasItems() {
        // buttons is final and never null. This is true once at least one button has been loaded.
        return buttons != null && buttons.size() > 0;
    }

    public boolean isAvailable() {
        return service.hasLocationPermission();
    }

    public void bind(ItemsListView view) {
        attach(view);

        reloadButtons();
    }

    public void subscribeAccount() {
        addDisposable(service.requestNotificationCount()
                .subscribe(b -> {

                }, e -> {

                }));
    }

    public boolean isButtonAvailable() {
        return getState() != null && getState().isAlarmEnabled();
    }

    public boolean isButtonBlocked() {
        return getState() != null && getState().isInDebt();
    }

    public boolean isLoaded() {
        return loaded;
    }

    @Override
    protected boolean isReady() {
        // False while no state has arrived, because isButtonAvailable is then false. Otherwise it
        // needs no debt, alarms enabled and the location permission granted.
        return !isButtonBlocked() && isButtonAvailable() && isAvailable();
    }

    public void reloadButtons() {
        // Errors from reading or sorting are dropped, so the view keeps its previous list.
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

        // force skips the throttle. mandatory only decides whether the busy indicator shows during
        // the fetch.
        if (!force && isRecentlyUpdated()) {
            getView().setBusy(false);
            return;
        }

        getView().setBusy(mandatory);
        addDisposable(service.loadButtons()
                .subscribe(this::onRefreshed, this::onRefreshError));
    }

    @Override
    protected void onLoaded() {
        // Adds a tutorial entry to the inherited items unless the button cache has buttonsPlus
        // set.
        if (!service.getButtonCache().buttonsPlus) {
            items.add(new Dimensions(11,
                    R.string.TEXT_TUTORIAL_BUTTONS_PLUS_TITLE,
                    R.string.TEXT_TUTORIAL_BUTTONS_PLUS_DESC));
        }
    }

    @Override
    public void subscribeAccountEvents() {
        if (service == null) {
            return;
        }

        // The event stream is subscribed on an io thread and handled on the main thread; its
        // errors are ignored.
        addDisposable(service.getEvents().subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onAction, e -> {

        }));
    }
}
