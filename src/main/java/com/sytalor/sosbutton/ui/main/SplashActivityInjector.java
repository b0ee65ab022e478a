package com.sytalor.sosbutton.ui.main;

import com.sytalor.sosbutton.presenter.SplashPresenter;

/**
 * Direct field write; presenter must not be private in SplashActivity.
 */
public final class SplashActivityInjector {
  public static void injectPresenter(SplashActivity target, SplashPresenter presenter) {
    target.presenter = presenter;
  }
}
