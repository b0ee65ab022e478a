/*
 * Explains why location is needed and walks the user through the Android permission requests. On
 * Android 10 and later, Next shows a rationale dialog whose OK asks for foreground location, and
 * Android 10 includes background access in that same request. On Android 10 and later, if
 * foreground access comes back without background access, a second dialog asks for background
 * access on its own. When a result ends the flow, location updates start and the refreshable, if
 * set, is refreshed. While the screen is up, the activity's back handler answers from the
 * presenter's permission state.
 */
package com.sytalor.sosbutton.ui.auth;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;
import butterknife.OnClick;

import javax.inject.Inject;

import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.base.BaseActivity;
import com.sytalor.sosbutton.base.BaseFragment;
import com.sytalor.sosbutton.base.FragmentBackHandler;
import com.sytalor.sosbutton.lifecycle.PresenterView;
import com.sytalor.sosbutton.presentation.sos.LocationDescriptionPresenter;
import com.sytalor.sosbutton.utils.PermissionUtils;

public class LocationPermissionDisclaimerFragment extends BaseFragment implements PresenterView {

	@Inject
	LocationDescriptionPresenter permissionPresenter;

	public LocationPermissionDisclaimerFragment() {
		// Required empty public constructor
	}

	public static LocationPermissionDisclaimerFragment newInstance() {
		LocationPermissionDisclaimerFragment fragment = new LocationPermissionDisclaimerFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.getFragmentComponent().injectLocationPermissionDisclaimerFragment(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Инфлейтим макет для этого фрагмента
		return inflater.inflate(R.layout.fragment_location_permission_disclaimer, container, false);
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ButterKnife.bind(this, view);
		permissionPresenter.attach(this);

		permissionPresenter.logScreenView(getActivity(), "LocationPermissionDisclaimerFragment");

		BaseActivity activity = (BaseActivity)getActivity();
		if(activity != null) {
			// Installed here and removed in onDestroy, so the guard lasts only as long as this
			// screen.
			activity.setBackHandler(new PermissionBackPressGuard(getActivity()));
		}

		// Paired with setLocationVisible(false) once a result ends the flow and again in
		// onDestroy.
		permissionPresenter.setLocationVisible(true);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Logs the presenter's permission state for every result, even an empty one.
		permissionPresenter.logDiagnostic("loc_per_scr_req_rvd = " + permissionPresenter.hasLocationPermission());

		// An empty permissions array means the request was interrupted, and nothing else happens.
		if (permissions.length > 0) {
			// Only the foreground request (907) can lead to the follow-up background dialog; the
			// background request (906) always falls through. On Android 11, for example: OK, 907
			// granted without background, dialog, 906 answered, then updates start.
			if (requestCode == 907) {
				boolean hasLocationPermission = PermissionUtils.hasLocationPermission(getContext());
				boolean hasBackgroundPermission = PermissionUtils.hasBackgroundLocationPermission(getContext());

				// Foreground access granted, background access still missing
				if (!hasBackgroundPermission && hasLocationPermission) {
					showPermissionRationale(true);
					return;
				}
			}

			// Reached whatever was granted, a denial included.
			permissionPresenter.startLocationUpdates();
			permissionPresenter.setLocationVisible(false);

			if(refreshable != null) {
				refreshable.refresh();
			}
		}
	}


	@Override
	public void onDestroy() {
		if (permissionPresenter != null) {
			permissionPresenter.setLocationVisible(false);
		}

		if(permissionPresenter != null) {
			permissionPresenter.detach();
		}

		BaseActivity activity = (BaseActivity)getActivity();
		if(activity != null) {
			activity.setBackHandler(null);
		}

		super.onDestroy();
	}


	@Override
	public int getContainerId() {
		return R.id.container;
	}

	@Override
	public String getFragmentTag() {
		return LocationPermissionDisclaimerFragment.class.getSimpleName();
	}

	@OnClick(R.id.next)
	public void onNextClick() {
		if (!isClickAllowed()) return;

		// The presenter's next step runs at once, without waiting for the dialog or the permission
		// answer.
		showPermissionRationale(false);
		permissionPresenter.nextLocationStep();
	}

	private void showPermissionRationale(boolean isLocationMandatory) {
		// Below Android 10 no dialog is shown and the request goes out directly.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			requestForegroundLocation();
			return;
		}

		AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
		// Uses the background wording when background access is being asked for, or on Android 10,
		// where one request covers both; otherwise the while-in-use wording.
		dialog.setMessage(getString(isLocationMandatory || Build.VERSION.SDK_INT < Build.VERSION_CODES.R ?
										R.string.alert_permission_location_background :
										R.string.alert_permission_location_while_usage));

		dialog.setPositiveButton(R.string.BUTTON_OK, (dialogInterface, which) -> onPermissionDialogResult(isLocationMandatory, dialogInterface, which));

		showDialog(dialog);
	}

	private void onPermissionDialogResult(boolean isLocationMandatory, DialogInterface dialog, int id) {
		dialog.dismiss();

		// Once foreground access is granted, background access is requested on its own (the only
		// way on Android 11 and later); its answer ends the step.
		if (isLocationMandatory) {
			requestBackgroundLocation();
			return;
		}

		requestForegroundLocation();
	}

	/**
	 * Does nothing below Android 10, which has no separate background location permission.
	 */
	public void requestBackgroundLocation() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			return;
		}

		requestPermissions(new String[] {
			android.Manifest.permission.ACCESS_BACKGROUND_LOCATION
		}, 906);
	}

	public void requestForegroundLocation() {
		// Only Android 10 grants background access together with foreground access
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
			requestPermissions(new String[] {
				Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_BACKGROUND_LOCATION,
			}, 907);

			return;
		}

		// Android 9 and earlier, and Android 11 and later, ask for foreground access only; 907
		// marks this request in onRequestPermissionsResult.
		requestPermissions(new String[] {
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION,
		}, 907);
	}

	/**
	 * Reads permissionPresenter from the enclosing fragment on every back press.
	 */
	public class PermissionBackPressGuard extends FragmentBackHandler {

		public PermissionBackPressGuard(FragmentActivity fragmentActivity) {
			super(fragmentActivity);
		}

		@Override
		public boolean handleBackPress() {
			// True while the presenter reports the permission as not granted.
			return !LocationPermissionDisclaimerFragment.this.permissionPresenter.isPermissionGranted();
		}
	}
}
