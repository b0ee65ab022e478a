/*
 * Provider that asks AppModule for a StringEventRelay on each get. The module constructs a new
 * relay every time, so two callers of get receive different relays, and a null result throws.
 */
package com.sytalor.sosbutton.di;

import com.sytalor.sosbutton.core.StringEventRelay;

public final class AppModuleProvideStringEventRelayFactory implements javax.inject.Provider<StringEventRelay> {
  private final AppModule module;

  public AppModuleProvideStringEventRelayFactory(AppModule module) {
    this.module = module;
  }

  public static AppModuleProvideStringEventRelayFactory create(AppModule module) {
    return new AppModuleProvideStringEventRelayFactory(module);
  }

  public static StringEventRelay provideStringEventRelay(AppModule instance) {
    return dagger.internal.Preconditions.checkNotNull(instance.provideStringEventRelay(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public StringEventRelay get() {
    return provideStringEventRelay(module);
  }
}
