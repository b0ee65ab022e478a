package com.sytalor.sosbutton.ui.category;

import com.sytalor.sosbutton.presentation.ButtonStatusPresenter;

public final class BalanceFragmentInjector {

  public static void inject(BalanceFragment aFragment, ButtonStatusPresenter presenter) {
    // Writes the presenter straight into the field, so presenter cannot be private.
    aFragment.presenter = presenter;
  }
}
