/*
 * Builds the application-level graph from an AppModule and exposes its SosRepository. initialize
 * wires the providers in dependency order. The context feeds the prefs, both feed the parental
 * service, and all five earlier providers feed the StateFactory that makes the repository. Because
 * the repository provider is wrapped in DoubleCheck, getRepository returns one instance per
 * component, created lazily on the first call and reused afterwards.
 */
package com.sytalor.sosbutton.component;

import android.content.Context;

import com.sytalor.sosbutton.core.SosRepository;
import com.sytalor.sosbutton.core.StateFactory;
import com.sytalor.sosbutton.core.StringEventRelay;
import com.sytalor.sosbutton.data.migration.RealmDataStore;
import com.sytalor.sosbutton.storage.prefs.ParentalControlPrefs;
import com.sytalor.sosbutton.storage.prefs.ParentalControlPrefsFactory;
import com.sytalor.sosbutton.data.network.ParentalService;
import com.sytalor.sosbutton.di.AppModule;
import com.sytalor.sosbutton.di.AppModuleProvideContextFactory;
import com.sytalor.sosbutton.di.AppModuleProvideParentalServiceFactory;
import com.sytalor.sosbutton.di.AppModuleProvideRealmDataStoreFactory;
import com.sytalor.sosbutton.di.AppModuleProvideStringEventRelayFactory;

public final class DaggerAppComponent implements AppComponentProvider {
  /**
   * All six providers are assigned once in initialize, which runs from the constructor, and are
   * not changed afterwards in this class.
   */
  private javax.inject.Provider<Context> contextProvider;

  private javax.inject.Provider<ParentalControlPrefs> sharedPrefsProvider;

  private javax.inject.Provider<ParentalService> parentalServiceProvider;

  private javax.inject.Provider<RealmDataStore> dataSourceProvider;

  private javax.inject.Provider<StringEventRelay> stringEventRelayProvider;

  private javax.inject.Provider<SosRepository> repositoryProvider;

  private DaggerAppComponent(AppModule appModuleParam) {

    initialize(appModuleParam);

  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final AppModule appModuleParam) {
    // The context provider must be assigned before the prefs and service providers are created,
    // because they take it as an argument; moving this line down would hand them a null field.
    this.contextProvider = AppModuleProvideContextFactory.create(appModuleParam);
    // Nothing caches this provider's result here, so each consumer's get() goes back to
    // ParentalControlPrefsFactory.
    this.sharedPrefsProvider = ParentalControlPrefsFactory.create(contextProvider);
    // The parental service, the event relay and the repository are passed through DoubleCheck.provider. The
    // context, prefs and data store providers are used as returned.
    this.parentalServiceProvider = dagger.internal.DoubleCheck.provider(AppModuleProvideParentalServiceFactory.create(appModuleParam, sharedPrefsProvider, contextProvider));
    this.dataSourceProvider = AppModuleProvideRealmDataStoreFactory.create(appModuleParam);
    this.stringEventRelayProvider = dagger.internal.DoubleCheck.provider(AppModuleProvideStringEventRelayFactory.create(appModuleParam));
    // DoubleCheck builds the repository on the first get() and returns that same object
    // afterwards, and its locking keeps two threads from building it at once.
    this.repositoryProvider = dagger.internal.DoubleCheck.provider(StateFactory.create(contextProvider, sharedPrefsProvider, parentalServiceProvider, dataSourceProvider, stringEventRelayProvider));
  }

  @Override
  public SosRepository getRepository() {
    return repositoryProvider.get();
  }

  public static final class Builder {
    private AppModule appModule;

    private Builder() {
    }

    /**
     * A null module throws NullPointerException immediately, and a later call replaces the module
     * set earlier.
     */
    public Builder appModule(AppModule appModule) {
      this.appModule = dagger.internal.Preconditions.checkNotNull(appModule);
      return this;
    }

    /**
     * appModule must be set first. build() passes it, together with AppModule.class, to checkBuilderRequirement
     * before constructing.
     */
    public AppComponentProvider build() {
      dagger.internal.Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      return new DaggerAppComponent(appModule);
    }
  }
}
