/*
 * Gives TermsActivity its PlaceholderPresenter by writing the package-visible presenter field.
 */
package com.sytalor.sosbutton.ui.auth;

import com.sytalor.sosbutton.presentation.sos.PlaceholderPresenter;

public final class TermsActivityInjector {
  public static void inject(TermsActivity target, PlaceholderPresenter presenter) {
    target.presenter = presenter;
  }
}
