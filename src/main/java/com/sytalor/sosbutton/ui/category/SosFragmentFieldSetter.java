/*
 * Assigns the SosAlarmPresenter to the fragment's presenter field, replacing any earlier value,
 * with no null check.
 */
package com.sytalor.sosbutton.ui.category;

import com.sytalor.sosbutton.presentation.SosAlarmPresenter;

public final class SosFragmentFieldSetter {
  public static void setPresenter(SosFragment fragment,
      final SosAlarmPresenter presenter) {
    fragment.presenter = presenter;
  }
}
