/*
 * Assigns a CodeVerificationPresenter to the verification fragment's presenter field, overwriting
 * whatever was there; the value is stored unchecked, null included.
 */
package com.sytalor.sosbutton.ui.category;

import com.sytalor.sosbutton.presentation.CodeVerificationPresenter;

public final class EditButtonPhoneVerificationFragmentFieldSetter {
  public static void setPresenter(EditButtonPhoneVerificationFragment fragment,
      final CodeVerificationPresenter presenter) {
    fragment.presenter = presenter;
  }
}
