/*
 * Assigns the CardListPresenter to the payment history fragment's presenter field, replacing any
 * earlier one; null is stored unchecked.
 */
package com.sytalor.sosbutton.ui.category;

import com.sytalor.sosbutton.presentation.CardListPresenter;

public final class PaymentHistoryFragmentFieldSetter {
  public static void setPresenter(PaymentHistoryFragment fragment,
      final CardListPresenter presenter) {
    fragment.presenter = presenter;
  }
}
