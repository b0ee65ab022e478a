/*
 * Stores the IdlePresenter in the terms fragment's presenter field, replacing any previous value;
 * null is accepted.
 */
package com.sytalor.sosbutton.ui.category;

import com.sytalor.sosbutton.presentation.IdlePresenter;

public final class TermsFragmentFieldSetter {
  public static void setPresenter(TermsFragment fragment,
      final IdlePresenter presenter) {
    fragment.presenter = presenter;
  }
}
