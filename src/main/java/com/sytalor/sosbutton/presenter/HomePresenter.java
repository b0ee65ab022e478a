/*
 * Drives the home screen. On attach it calls onInit on the repository, shows the empty state and
 * shows the notification count. Logout runs as a chain: beginLogout shows a spinner and uploads
 * diagnostics. In either outcome it then calls the repository logout, whose completion or error
 * ends in finishLogout, which registers the push token and signs the view out. Account events are
 * observed on the main thread, and a refresh-count action reads the count again.
 */
package com.sytalor.sosbutton.presenter;

import com.sytalor.sosbutton.core.SosRepository;
import com.sytalor.sosbutton.response.ApiResponse;
import com.sytalor.sosbutton.lifecycle.BasePresenter;
import com.sytalor.sosbutton.navigation.EmptyStateView;

public class HomePresenter extends BasePresenter<EmptyStateView>  {

    public HomePresenter(SosRepository service) {
        this.service = service;
    }

    /**
     * Success and failure both clear the spinner and run finishLogout, so a failed logout still
     * ends the loading state.
     */
    private void onLoggedOut() throws Exception {
        if (!hasView()) {
            return;
        }

        getView().setLoading(false);
        finishLogout();
    }

    /**
     * The error itself is not inspected. A failed logout still clears the spinner and signs the
     * view out.
     */
    private void onLogoutFailed(Throwable error) throws Exception {
        if (!hasView()) {
            return;
        }

        getView().setLoading(false);
        finishLogout();
    }

    private void handleAction(String action) throws Exception {
        // Only ACTION_REFRESH_NOTIFICATIONS_COUNT has a case, so any other action string has no
        // effect.
        switch (action) {
            case "ACTION_REFRESH_NOTIFICATIONS_COUNT":
                if (!hasView()) {
                    return;
                }
                // The count is read synchronously from the repository, not taken from the event.
                int count = service.getNotificationsCount();
                getView().setCount(count);
                break;
        }
    }


    /**
     * The response is not used. Both this handler and onDiagnosticsFailed go on to logout, so a
     * diagnostics failure does not block signing out.
     */
    private void onDiagnosticsUploaded(ApiResponse response) throws Exception {
        logout();
    }

    private void onDiagnosticsFailed(Throwable error) throws Exception {
        logout();
    }

    /**
     * Runs after the diagnostics upload in either outcome, so beginLogout always ends in finishLogout
     * while a view is attached.
     */
    private void logout() {
        addDisposable(service.logout()
                .doFinally(() -> onLoggedOut())
                .subscribe(() -> {}, error -> onLogoutFailed(error)));
    }


    /**
     * The finally block hides the spinner and signs the view out even if registerPushToken throws. That
     * exception is only printed.
     */
    private void finishLogout() {
        if (!hasView()) {
            return;
        }

        try {
            service.registerPushToken();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            getView().setLoading(false);
            getView().onSignedOut();
        }
    }

    private void resetCounters() {
        service.onInit();
    }

    private void uploadDiagnostics() {
        addDisposable(service.prepareDiagnostics()
                .subscribe(response -> onDiagnosticsUploaded(response),
                        error -> onDiagnosticsFailed(error)));
    }

    @Override
    public void refresh() {
        // The base refresh runs first, and then the notification-count subscription is added.
        super.refresh();
        subscribeUpdates();
    }

    @Override
    protected void startListening() {
        subscribeAccountEvents();
    }

    public void attachView(EmptyStateView view) {
        super.attach(view);

        // onInit runs before the count is read and shown.
        resetCounters();
        getView().showEmpty();
        int count = service.getNotificationsCount();
        getView().setCount(count);
    }

    public void onPause() {
        // If the repository reports no login on pause, the view is signed out without any logout
        // request.
        if (!service.isLoggedIn()) {
            finishLogout();
        }
    }

    public void subscribeUpdates() {
        // Both callbacks are empty, so this request changes nothing on the view.
        addDisposable(service.requestNotificationCount()
                .subscribe(
                        result -> {

                        }, error->{

                        }));
    }

    public void stopLocationUpdates() {
        service.stopLocationUpdates();
    }

    public boolean isRepositoryReady() {
        return service.isReady();
    }

    public boolean hasActiveItem() {
        // The state is null-checked first, so a missing state counts as no active item.
        return getState() != null && getState().isMaster();
    }

    public void beginLogout() {
        // When already logged out, the spinner and upload are skipped and control goes straight to
        // finishLogout.
        if (!service.isLoggedIn()) {
            finishLogout();
            return;
        }

        getView().setLoading(true);

        uploadDiagnostics();
    }

    public void onShareIntentChosen() {
        service.getEventBus().emit("SHARE_CODE_INTENT_CHOOSED");
    }

    @Override
    public void subscribeAccountEvents() {
        if (service == null) {
            return;
        }

        // Events are subscribed on the io scheduler and delivered on the Android main thread, so
        // handleAction can update the view. An error ends the stream without any report.
        addDisposable(service.getEvents()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(action -> handleAction(action), error -> {}));
    }
}
