package com.sytalor.sosbutton.ui.main;

import com.sytalor.sosbutton.presenter.ControlPresenter;

/**
 * Direct field write; presenter must not be private in OnboardingActivity.
 */
public final class OnboardingActivityInjector {
  public static void injectPresenter(OnboardingActivity target, ControlPresenter presenter) {
    target.presenter = presenter;
  }
}
