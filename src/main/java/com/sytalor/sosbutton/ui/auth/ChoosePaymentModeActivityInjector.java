/*
 * Gives ChoosePaymentModeActivity its ChoosePaymentModePresenter by assigning the package-visible
 * presenter field directly.
 */
package com.sytalor.sosbutton.ui.auth;

import com.sytalor.sosbutton.presentation.sos.ChoosePaymentModePresenter;

public final class ChoosePaymentModeActivityInjector {
  public static void inject(ChoosePaymentModeActivity target, ChoosePaymentModePresenter presenter) {
    target.presenter = presenter;
  }
}
