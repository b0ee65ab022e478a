/*
 * Writes the NotificationListPresenter into the fragment's notificationsPresenter field, replacing
 * any earlier value without checking it for null.
 */
package com.sytalor.sosbutton.ui.category;

import com.sytalor.sosbutton.presentation.NotificationListPresenter;

public final class NotificationsFragmentFieldSetter {
  public static void setPresenter(NotificationsFragment fragment,
      final NotificationListPresenter presenter) {
    fragment.notificationsPresenter = presenter;
  }
}
