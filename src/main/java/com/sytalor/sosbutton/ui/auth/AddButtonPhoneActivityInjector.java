/*
 * Gives AddButtonPhoneActivity its PhoneNumberPresenter by writing the package-visible presenter
 * field directly.
 */
package com.sytalor.sosbutton.ui.auth;

import com.sytalor.sosbutton.presentation.sos.PhoneNumberPresenter;

public final class AddButtonPhoneActivityInjector {
  public static void inject(AddButtonPhoneActivity target, PhoneNumberPresenter presenter) {
    target.presenter = presenter;
  }
}
