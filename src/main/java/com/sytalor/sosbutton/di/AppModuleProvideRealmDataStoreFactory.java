/*
 * Provider that asks AppModule for a RealmDataStore on each get. The module constructs a new store
 * every time, so each get returns a separate instance, and a null result throws.
 */
package com.sytalor.sosbutton.di;

import com.sytalor.sosbutton.data.migration.RealmDataStore;

public final class AppModuleProvideRealmDataStoreFactory implements javax.inject.Provider<RealmDataStore> {
  private final AppModule module;

  public AppModuleProvideRealmDataStoreFactory(AppModule module) {
    this.module = module;
  }

  public static AppModuleProvideRealmDataStoreFactory create(AppModule module) {
    return new AppModuleProvideRealmDataStoreFactory(module);
  }

  public static RealmDataStore provideRealmDataStore(AppModule instance) {
    return dagger.internal.Preconditions.checkNotNull(instance.provideRealmDataStore(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public RealmDataStore get() {
    return provideRealmDataStore(module);
  }
}
