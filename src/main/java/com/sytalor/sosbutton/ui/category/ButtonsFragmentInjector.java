/*
 * Hands a ButtonListPresenter to a ButtonsFragment by assigning it directly to its mPresenter
 * field.
 */
package com.sytalor.sosbutton.ui.category;

import com.sytalor.sosbutton.presentation.ButtonListPresenter;

public final class ButtonsFragmentInjector {

  public static void inject(ButtonsFragment aFragment, ButtonListPresenter presenter) {
    aFragment.mPresenter = presenter;
  }
}
