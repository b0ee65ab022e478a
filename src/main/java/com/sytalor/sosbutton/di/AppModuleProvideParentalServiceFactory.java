/*
 * Provider that builds a ParentalService through AppModule. On each get it pulls the prefs and the
 * Context from their own providers, then passes both to the module. The result is null-checked, so
 * a null service fails at once with a NullPointerException instead of being handed on.
 */
package com.sytalor.sosbutton.di;

import android.content.Context;

import com.sytalor.sosbutton.storage.prefs.ParentalControlPrefs;
import com.sytalor.sosbutton.data.network.ParentalService;

public final class AppModuleProvideParentalServiceFactory implements javax.inject.Provider<ParentalService> {
  private final AppModule module;

  private final javax.inject.Provider<ParentalControlPrefs> sessionProvider;

  private final javax.inject.Provider<Context> contextProvider;

  public AppModuleProvideParentalServiceFactory(
      AppModule module,
      javax.inject.Provider<ParentalControlPrefs> sessionProvider,
      javax.inject.Provider<Context> contextProvider) {
    this.module = module;
    this.sessionProvider = sessionProvider;
    this.contextProvider = contextProvider;
  }

  public static AppModuleProvideParentalServiceFactory create(
      AppModule module,
      javax.inject.Provider<ParentalControlPrefs> sessionProvider,
      javax.inject.Provider<Context> contextProvider) {
    return new AppModuleProvideParentalServiceFactory(module, sessionProvider, contextProvider);
  }

  public static ParentalService provideParentalService(AppModule instance,
      ParentalControlPrefs session, Context context) {
    // Same null check as get, for callers that already hold the prefs and context.
    return dagger.internal.Preconditions.checkNotNull(instance.provideParentalService(session, context), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public ParentalService get() {
    // The prefs come first and the context second, matching the module method's parameter order.
    // Nothing is cached, so both providers and the module run again on every call.
    return provideParentalService(module, sessionProvider.get(), contextProvider.get());
  }
}
