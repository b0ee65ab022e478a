/*
 * Stores the given CodePaymentPresenter in the fragment's presenter field, overwriting any earlier
 * value; null is not rejected.
 */
package com.sytalor.sosbutton.ui.category;

import com.sytalor.sosbutton.presentation.CodePaymentPresenter;

public final class PaymentCodeFragmentFieldSetter {
  public static void setPresenter(PaymentCodeFragment fragment,
      final CodePaymentPresenter presenter) {
    fragment.presenter = presenter;
  }
}
