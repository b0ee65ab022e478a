/*
 * Gives LoginCodeActivity its LoginCodePresenter by writing the package-visible presenter field
 * directly.
 */
package com.sytalor.sosbutton.ui.auth;

import com.sytalor.sosbutton.presentation.sos.LoginCodePresenter;

public final class LoginCodeActivityInjector {
  public static void inject(LoginCodeActivity target, LoginCodePresenter presenter) {
    target.presenter = presenter;
  }
}
