package com.sytalor.sosbutton.ui.main;

import com.sytalor.sosbutton.presenter.ButtonStatePresenter;

/**
 * Direct field write; presenter must not be private in SplashActivity.
 */
public final class SplashActivityInjector {
  public static void injectPresenter(SplashActivity target, ButtonStatePresenter presenter) {
    target.presenter = presenter;
  }
}
