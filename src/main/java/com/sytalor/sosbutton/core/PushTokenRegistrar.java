package com.sytalor.sosbutton.core;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.firebase.g;
import com.google.firebase.messaging.FirebaseMessaging;

import io.reactivex.disposables.a;
import io.reactivex.disposables.b;

/**
 * Fetches the messaging token and sends it to the repository when it changes.
 */
public class PushTokenRegistrar {

    private SosRepository state;

    private Context context;

    private a disposables;

    PushTokenRegistrar(Context context, SosRepository state) {
        this.state = state;
        this.context = context;

        if (disposables != null) {
            disposables.e();
            disposables = null;
        }

        disposables = new a();
    }

    private void onTokenReceived(Task<String> task) {
        String token = task.m();

        sendTokenIfChanged(token);
    }

    /**
     * The token is sent only when it is non-null and differs from state.getPhone(). The resulting
     * subscription is held in disposables.
     */
    private void sendTokenIfChanged(String token) {
        if (token != null && ! token.equals(state.getPhone())) {
            addDisposable(state.refreshFirebaseToken(token)
                    .i(io.reactivex.t.a.a())
                    .f(io.reactivex.o.b.a.a())
                    .g(() -> {}, thr -> {}));
        }
    }

    /**
     * Recreates the container when null, e.g. after finalize has cleared it.
     */
    public void addDisposable(b disposable) {
        if (disposables == null) {
            disposables = new a();
        }
        disposables.c(disposable);
    }

    /**
     * Failures are printed and swallowed. Nothing here retries, so a failed attempt needs another
     * call to register.
     */
    void register() {
        try {
            g.m(context);
            FirebaseMessaging.f().h().addOnCompleteListener(task -> onTokenReceived(task));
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
