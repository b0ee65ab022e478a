/*
 * Assigns the EditCommentPresenter to the dialog's presenter field, replacing any earlier value;
 * null is stored unchecked.
 */
package com.sytalor.sosbutton.ui.dialogs;

import com.sytalor.sosbutton.ui.sos.EditCommentPresenter;

public final class EditCommentDialogFieldSetter {
  public static void setPresenter(EditCommentDialog dialog, EditCommentPresenter presenter) {
    dialog.presenter = presenter;
  }
}
