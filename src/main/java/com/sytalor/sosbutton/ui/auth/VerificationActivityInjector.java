package com.sytalor.sosbutton.ui.auth;

import com.sytalor.sosbutton.presentation.sos.VerificationCodePresenter2;

/**
 * Fills the presenter that VerificationActivity.onCreate attaches right after injection.
 */
public final class VerificationActivityInjector {
  public static void inject(VerificationActivity target, VerificationCodePresenter2 presenter) {
    target.presenter = presenter;
  }
}
