/*
 * javax.inject Provider that builds a SosRepository from five dependency providers: the context,
 * ParentalControlPrefs, ParentalService, RealmDataStore and StringEventRelay. get pulls one value
 * from each provider and passes them to the static provide method, which calls the SosRepository
 * constructor. Nothing is cached here, so whether callers share one repository depends on how get
 * is called.
 */
package com.sytalor.sosbutton.core;

import android.content.Context;

import com.sytalor.sosbutton.data.migration.RealmDataStore;
import com.sytalor.sosbutton.storage.prefs.ParentalControlPrefs;
import com.sytalor.sosbutton.data.network.ParentalService;

import javax.inject.Provider;

/**
 * {@link SosRepository} provider
 */

public final class StateFactory implements Provider<SosRepository> {
    private final Provider<Context> contextProvider;
    private final Provider<ParentalControlPrefs> preferencesProvider;
    private final Provider<ParentalService> serviceProvider;
    private final Provider<RealmDataStore> helperProvider;
    private final Provider<StringEventRelay> subjectProvider;

    public StateFactory(
            Provider<Context> contextProvider,
            Provider<ParentalControlPrefs> preferencesProvider,
            Provider<ParentalService> serviceProvider,
            Provider<RealmDataStore> helperProvider,
            Provider<StringEventRelay> subjectProvider) {
        this.contextProvider = contextProvider;
        this.preferencesProvider = preferencesProvider;
        this.serviceProvider = serviceProvider;
        this.helperProvider = helperProvider;
        this.subjectProvider = subjectProvider;
    }

    /**
     * Static factory equivalent to the constructor.
     */
    public static StateFactory create(
            Provider<Context> contextProvider,
            Provider<ParentalControlPrefs> preferencesProvider,
            Provider<ParentalService> serviceProvider,
            Provider<RealmDataStore> helperProvider,
            Provider<StringEventRelay> subjectProvider) {
        return new StateFactory(contextProvider, preferencesProvider, serviceProvider, helperProvider, subjectProvider);
    }

    /**
     * Builds a repository directly from ready values, without going through providers.
     */
    public static SosRepository provide(Context context, ParentalControlPrefs store, ParentalService service, RealmDataStore dataHelper, StringEventRelay eventsRelay) {
        return new SosRepository(
                context,
                store,
                service,
                dataHelper,
                eventsRelay
                );
    }

    @Override
    public SosRepository get() {
        // Each provider is queried once per call, in argument order, and a new SosRepository is
        // constructed every time.
        return provide(contextProvider.get(), preferencesProvider.get(), serviceProvider.get(), helperProvider.get(), subjectProvider.get());
    }
}
