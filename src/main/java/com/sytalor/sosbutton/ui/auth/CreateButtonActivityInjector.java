/*
 * Gives CreateButtonActivity its AvatarPresenter by writing the package-visible presenter field
 * directly.
 */
package com.sytalor.sosbutton.ui.auth;

import com.sytalor.sosbutton.presentation.sos.AvatarPresenter;

public final class CreateButtonActivityInjector {
  public static void inject(CreateButtonActivity target, AvatarPresenter presenter) {
    target.presenter = presenter;
  }
}
