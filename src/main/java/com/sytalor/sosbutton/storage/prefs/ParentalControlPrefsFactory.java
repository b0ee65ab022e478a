/*
 * Provider that builds a new ParentalControlPrefs on every get, taking the context from the
 * injected context provider at call time. create and newInstance are static shortcuts for the same
 * construction.
 */
package com.sytalor.sosbutton.storage.prefs;

import android.content.Context;

public final class ParentalControlPrefsFactory implements javax.inject.Provider<ParentalControlPrefs> {
    private final javax.inject.Provider<Context> contextProvider;

    public ParentalControlPrefsFactory(javax.inject.Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static ParentalControlPrefsFactory create(javax.inject.Provider<Context> contextProvider) {
        return new ParentalControlPrefsFactory(contextProvider);
    }

    public static ParentalControlPrefs newInstance(Context context) {
        return new ParentalControlPrefs(context);
    }

    @Override // Provider
    public ParentalControlPrefs get() {
        // The context is fetched again on each call rather than stored.
        return newInstance(this.contextProvider.get());
    }
}
