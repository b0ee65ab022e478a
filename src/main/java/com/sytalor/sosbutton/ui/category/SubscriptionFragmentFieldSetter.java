/*
 * Writes the PaymentPresenter into the subscription fragment's presenter field, overwriting any
 * earlier value; null is stored unchecked.
 */
package com.sytalor.sosbutton.ui.category;

import com.sytalor.sosbutton.presentation.PaymentPresenter;

public final class SubscriptionFragmentFieldSetter {
  public static void setPresenter(SubscriptionFragment fragment,
      final PaymentPresenter presenter) {
    fragment.presenter = presenter;
  }
}
