/*
 * Assigns a CardPaymentPresenter to the card verification fragment's presenter field, replacing
 * any previous value; null is accepted unchecked.
 */
package com.sytalor.sosbutton.ui.category;

import com.sytalor.sosbutton.presentation.CardPaymentPresenter;

public final class PaymentCardVerificationFragmentFieldSetter {
  public static void setPresenter(PaymentCardVerificationFragment fragment,
      final CardPaymentPresenter presenter) {
    fragment.presenter = presenter;
  }
}
