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
import com.sytalor.sosbutton.di.module.AppModuleProvideRealmDataStoreFactory;
import com.sytalor.sosbutton.di.module.AppModuleProvideStringEventRelayFactory;

/**
 * Root component. It builds its provider graph once, in the constructor, and then serves the
 * repository from it.
 */
public final class DaggerAppComponent implements AppComponentProvider {
  private f.a.a<Context> contextProvider;

  private f.a.a<ParentalControlPrefs> sharedPrefsProvider;

  private f.a.a<ParentalService> parentalServiceProvider;

  private f.a.a<RealmDataStore> dataSourceProvider;

  private f.a.a<StringEventRelay> dependencyProvider;

  private f.a.a<SosRepository> appComponentProvider;

  private DaggerAppComponent(AppModule appModuleParam) {

    initialize(appModuleParam);

  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final AppModule appModuleParam) {
    this.contextProvider = AppModuleProvideContextFactory.create(appModuleParam);
    this.sharedPrefsProvider = ParentalControlPrefsFactory.create(contextProvider);
    // The parental service, the event relay and the repository are passed through e.a.a.a. The
    // context, prefs and data store providers are used as returned.
    this.parentalServiceProvider = e.a.a.a(AppModuleProvideParentalServiceFactory.create(appModuleParam, sharedPrefsProvider, contextProvider));
    this.dataSourceProvider = AppModuleProvideRealmDataStoreFactory.create(appModuleParam);
    this.dependencyProvider = e.a.a.a(AppModuleProvideStringEventRelayFactory.create(appModuleParam));
    this.appComponentProvider = e.a.a.a(StateFactory.provide(contextProvider, sharedPrefsProvider, parentalServiceProvider, dataSourceProvider, dependencyProvider));
  }

  @Override
  public SosRepository getAppComponent() {
    return appComponentProvider.get();
  }

  public static final class Builder {
    private AppModule appModule;

    private Builder() {
    }

    public Builder appModule(AppModule appModule) {
      this.appModule = e.a.b.b(appModule);
      return this;
    }

    /**
     * appModule must be set first. build() passes it, together with AppModule.class, to e.a.b.a
     * before constructing.
     */
    public AppComponentProvider build() {
      e.a.b.a(appModule, AppModule.class);
      return new DaggerAppComponent(appModule);
    }
  }
}
