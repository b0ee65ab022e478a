package com.sytalor.sosbutton.ui.category;

import com.sytalor.sosbutton.presentation.AlarmStatusPresenter;

public final class BalanceDetailsFragmentInjector {

  public static void inject(BalanceDetailsFragment aFragment, AlarmStatusPresenter presenter) {
    // Writes the presenter straight into the field, so balancePresenter cannot be private.
    aFragment.balancePresenter = presenter;
  }
}
