/*
 * Stores the given ShareCodePresenter in the fragment's generateCodePresenter field, replacing any
 * previous presenter, with no null check.
 */
package com.sytalor.sosbutton.ui.category;

import com.sytalor.sosbutton.presentation.ShareCodePresenter;

public final class GenerateCodeFragmentFieldSetter {
  public static void setPresenter(GenerateCodeFragment fragment,
      final ShareCodePresenter presenter) {
    fragment.generateCodePresenter = presenter;
  }
}
