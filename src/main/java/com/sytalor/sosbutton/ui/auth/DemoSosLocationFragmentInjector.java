/*
 * Gives DemoSosLocationFragment its SosLocationPresenter by writing the package-visible presenter
 * field directly.
 */
package com.sytalor.sosbutton.ui.auth;

import com.sytalor.sosbutton.presentation.sos.SosLocationPresenter;

public final class DemoSosLocationFragmentInjector {
  public static void inject(DemoSosLocationFragment target, SosLocationPresenter presenter) {
    target.presenter = presenter;
  }
}
