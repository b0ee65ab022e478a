package com.sytalor.sosbutton.ui.auth;

import com.sytalor.sosbutton.presentation.sos.TutorialPresenter;

/**
 * Assigns the field directly, so tutorialPresenter must stay package-visible.
 */
public final class DemoSosCompleteFragmentInjector {
  public static void inject(DemoSosCompleteFragment target, TutorialPresenter presenter) {
    target.tutorialPresenter = presenter;
  }
}
