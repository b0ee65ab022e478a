/*
 * Assigns the EditPaymentPresenter to the dialog's presenter field, replacing any earlier value,
 * with no null check.
 */
package com.sytalor.sosbutton.ui.dialogs;

import com.sytalor.sosbutton.ui.sos.EditPaymentPresenter;

public final class EditPaymentDialogFieldSetter {
  public static void setPresenter(EditPaymentDialog dialog, EditPaymentPresenter presenter) {
    dialog.presenter = presenter;
  }
}
