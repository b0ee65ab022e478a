/*
 * Stores the PaymentModePresenter in the fragment's paymentPresenter field, overwriting any
 * previous value; a null argument is kept.
 */
package com.sytalor.sosbutton.ui.category;

import com.sytalor.sosbutton.presentation.PaymentModePresenter;

public final class PaymentModeFragmentFieldSetter {
  public static void setPresenter(PaymentModeFragment fragment,
      final PaymentModePresenter presenter) {
    fragment.paymentPresenter = presenter;
  }
}
