/*
 * Holds the Application and builds app-wide objects: a string event relay, a RealmDataStore, and a
 * ParentalService made from the parental-control prefs and a Context. The Context it hands out is
 * the Application itself.
 */
package com.sytalor.sosbutton.di;

import android.app.Application;
import android.content.Context;

import com.sytalor.sosbutton.core.StringEventRelay;
import com.sytalor.sosbutton.data.migration.RealmDataStore;
import com.sytalor.sosbutton.storage.prefs.ParentalControlPrefs;
import com.sytalor.sosbutton.data.network.ParentalService;

/**
 * A module to wrap the Application state and expose it to the graph.
 */
public class AppModule {
    protected final Application application;

    public AppModule(Application application) {
        this.application = application;
    }

    StringEventRelay provideStringEventRelay() {
        return new StringEventRelay();
    }

    Context provideContext () {
        return application;
    }

    RealmDataStore provideRealmDataStore() {
        return new RealmDataStore();
    }

    /**
     * The prefs and context come from the caller, so this method does not use the stored
     * application for them.
     */
    ParentalService provideParentalService(ParentalControlPrefs session, Context context) {
        return ParentalService.ServiceFactory.createService(session,context);
    }
}
