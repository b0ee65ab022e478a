/*
 * Assigns the given PhoneVerificationPresenter to the fragment's presenter field, replacing any
 * earlier value; a null argument is stored as null.
 */
package com.sytalor.sosbutton.ui.category;

import com.sytalor.sosbutton.presentation.PhoneVerificationPresenter;

public final class EditButtonPhoneFragmentFieldSetter {
  public static void setPresenter(EditButtonPhoneFragment fragment,
      final PhoneVerificationPresenter presenter) {
    fragment.presenter = presenter;
  }
}
