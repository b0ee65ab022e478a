package com.sytalor.sosbutton.storage.prefs;

import android.content.Context;

/**
 * Every get() builds a new ParentalControlPrefs from the provided context. All instances share the
 * same preferences file.
 */
public final class ParentalControlPrefsFactory implements f.a.a {
    private final f.a.a<Context> contextProvider;

    public ParentalControlPrefsFactory(f.a.a<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static ParentalControlPrefsFactory create(f.a.a<Context> contextProvider) {
        return new ParentalControlPrefsFactory(contextProvider);
    }

    public static ParentalControlPrefs newInstance(Context context) {
        return new ParentalControlPrefs(context);
    }

    @Override // f.a.a
    public ParentalControlPrefs get() {
        return newInstance(this.contextProvider.get());
    }
}
