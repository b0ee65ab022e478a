package com.sytalor.sosbutton.ui.main;

import com.sytalor.sosbutton.presenter.HomePresenter;

/**
 * Direct field write; presenter must not be private in MainActivity.
 */
public final class MainActivityInjector {
  public static void injectPresenter(MainActivity target, HomePresenter presenter) {
    target.presenter = presenter;
  }
}
