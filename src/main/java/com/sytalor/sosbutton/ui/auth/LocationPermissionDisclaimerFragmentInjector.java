/*
 * Gives LocationPermissionDisclaimerFragment its LocationDescriptionPresenter by writing the
 * package-visible permissionPresenter field directly, not a field named presenter.
 */
package com.sytalor.sosbutton.ui.auth;

import com.sytalor.sosbutton.presentation.sos.LocationDescriptionPresenter;

public final class LocationPermissionDisclaimerFragmentInjector {
  public static void inject(LocationPermissionDisclaimerFragment target, LocationDescriptionPresenter presenter) {
    target.permissionPresenter = presenter;
  }
}
