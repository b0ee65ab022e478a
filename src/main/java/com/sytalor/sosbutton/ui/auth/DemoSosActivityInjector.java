/*
 * Gives DemoSosActivity its SosEnabledPresenter by writing the package-visible presenter field
 * directly.
 */
package com.sytalor.sosbutton.ui.auth;

import com.sytalor.sosbutton.presentation.sos.SosEnabledPresenter;

public final class DemoSosActivityInjector {
  public static void inject(DemoSosActivity target, SosEnabledPresenter presenter) {
    target.presenter = presenter;
  }
}
