/*
 * Gives DemoSosModeFragment its SosDemoPresenter by writing the package-visible presenter field
 * directly.
 */
package com.sytalor.sosbutton.ui.auth;

import com.sytalor.sosbutton.presentation.sos.SosDemoPresenter;

public final class DemoSosModeFragmentInjector {
  public static void inject(DemoSosModeFragment target, SosDemoPresenter presenter) {
    target.presenter = presenter;
  }
}
