package com.sytalor.sosbutton.ui.auth;

import com.sytalor.sosbutton.presentation.sos.VerificationPresenter;

/**
 * Fills the presenter that VerificationActivity.onCreate attaches right after injection.
 */
public final class VerificationActivityInjector {
  public static void inject(VerificationActivity target, VerificationPresenter presenter) {
    target.presenter = presenter;
  }
}
