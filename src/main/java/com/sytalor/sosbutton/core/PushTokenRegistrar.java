/*
 * Fetches the Firebase Cloud Messaging registration token and submits it through
 * SosRepository.submitPush when it differs from the stored token. register starts the asynchronous
 * fetch, and its completion listener hands a successful result to sendTokenIfChanged. That method
 * subscribes to the submit call and keeps the subscription in a CompositeDisposable.
 */
package com.sytalor.sosbutton.core;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class PushTokenRegistrar {

    private SosRepository state;

    private Context context;

    private CompositeDisposable disposables;

    PushTokenRegistrar(Context context, SosRepository state) {
        this.state = state;
        this.context = context;

        if (disposables != null) {
            disposables.dispose();
            disposables = null;
        }

        disposables = new CompositeDisposable();
    }

    private void onTokenReceived(Task<String> task) {
        // A failed fetch has no result to read; the next register call tries again.
        if (!task.isSuccessful()) return;
        String token = task.getResult();

        sendTokenIfChanged(token);
    }

    /**
     * The token is sent only when it is non-null and differs from state.getPushToken(). The resulting
     * subscription is held in disposables.
     */
    private void sendTokenIfChanged(String token) {
        if (token != null && ! token.equals(state.getPushToken())) {
            // Work runs on the IO scheduler and results are observed on the main thread; both the
            // completion and the error handlers are empty, so the outcome is not acted on here.
            addDisposable(state.submitPush(token)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(() -> {}, thr -> {}));
        }
    }

    /**
     * Recreates the container when it has been cleared, e.g. after finalize set it to null.
     */
    public void addDisposable(Disposable disposable) {
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        disposables.add(disposable);
    }

    void register() {
        try {
            FirebaseApp.initializeApp(context);
            // The token arrives later in onTokenReceived; exceptions thrown while starting the
            // fetch are only printed.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> onTokenReceived(task));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        state = null;
        disposables = null;
        super.finalize();
    }
}
