/*
 * Puts the given NotificationsPresenter into the fragment's menuPresenter field, overwriting any
 * earlier one; null is stored unchecked.
 */
package com.sytalor.sosbutton.ui.category;

import com.sytalor.sosbutton.presentation.NotificationsPresenter;

public final class MenuFragmentFieldSetter {
  public static void setPresenter(MenuFragment fragment,
      final NotificationsPresenter presenter) {
    fragment.menuPresenter = presenter;
  }
}
