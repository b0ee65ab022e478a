package com.sytalor.sosbutton.ui.dialogs;

import com.sytalor.sosbutton.ui.sos.ChooseButtonTypePresenter;

/**
 * Sits in this package because the dialog's presenter field is package-private.
 */
public final class ChooseButtonTypeDialogFieldSetter {
  public static void setPresenter(ChooseButtonTypeDialog dialog, ChooseButtonTypePresenter presenter) {
    dialog.presenter = presenter;
  }
}
