/*
 * Gives AddButtonPhoneVerificationActivity its VerificationCodePresenter by assigning the
 * package-visible presenter field directly, with no other setup.
 */
package com.sytalor.sosbutton.ui.auth;

import com.sytalor.sosbutton.presentation.sos.VerificationCodePresenter;

public final class AddButtonPhoneVerificationActivityInjector {
  public static void inject(AddButtonPhoneVerificationActivity target, VerificationCodePresenter presenter) {
    target.presenter = presenter;
  }
}
