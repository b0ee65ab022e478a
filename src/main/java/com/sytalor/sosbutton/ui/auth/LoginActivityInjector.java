/*
 * Gives LoginActivity its PhonePresenter by writing the package-visible presenter field.
 */
package com.sytalor.sosbutton.ui.auth;

import com.sytalor.sosbutton.presentation.sos.PhonePresenter;

public final class LoginActivityInjector {
  public static void inject(LoginActivity target, PhonePresenter presenter) {
    target.presenter = presenter;
  }
}
