/*
 * Provider that asks AppModule for its Context on every get and throws a NullPointerException if
 * the module returns null.
 */
package com.sytalor.sosbutton.di;

import android.content.Context;

public final class AppModuleProvideContextFactory implements javax.inject.Provider<Context> {
  private final AppModule module;

  public AppModuleProvideContextFactory(AppModule module) {
    this.module = module;
  }

  public static AppModuleProvideContextFactory create(AppModule module) {
    return new AppModuleProvideContextFactory(module);
  }

  /**
   * Static form lets callers get the checked value without making a factory.
   */
  public static Context provideContext(AppModule instance) {
    return dagger.internal.Preconditions.checkNotNull(instance.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public Context get() {
    return provideContext(module);
  }
}
