/*
 * Stores the MenuPresenter in the dialog's presenter field, overwriting any earlier value; null is
 * kept.
 */
package com.sytalor.sosbutton.ui.dialogs;

import com.sytalor.sosbutton.ui.sos.MenuPresenter;

public final class MenuDialogFieldSetter {
  public static void setPresenter(MenuDialog dialog, MenuPresenter presenter) {
    dialog.presenter = presenter;
  }
}
