/*
 * Hands a ButtonEditPresenter to an EditButtonFragment by assigning it directly to its mPresenter
 * field.
 */
package com.sytalor.sosbutton.ui.category;

import com.sytalor.sosbutton.presentation.ButtonEditPresenter;

public final class EditButtonFragmentInjector {

  public static void inject(EditButtonFragment aFragment, ButtonEditPresenter presenter) {
    aFragment.mPresenter = presenter;
  }
}
