package com.sytalor.sosbutton.ui.category;

import com.sytalor.sosbutton.presentation.ButtonStatePresenter;

public final class ButtonsDetailsFragmentInjector {

  public static void inject(ButtonsDetailsFragment aFragment, ButtonStatePresenter presenter) {
    // Writes the presenter straight into the field, so presenter cannot be private.
    aFragment.presenter = presenter;
  }
}
