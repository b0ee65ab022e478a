/*
 * Runs the demo SOS screen. Holding the SOS button for two seconds, or waiting out the SOS
 * tutorial's 20-second timer, puts the presenter into demo mode and swaps the SOS container for
 * the alarm container. A MapView shows one pin that follows locations from the presenter and from
 * local broadcasts, but only once the map has loaded. One-shot tap-target tutorials point at the
 * SOS and clarify-location buttons. Both the clarify button and a 20-second timer lead on to
 * DemoSosLocationFragment. When the presenter reports location off, the screen is replaced by
 * LocationPermissionDisclaimerFragment.
 */
package com.sytalor.sosbutton.ui.auth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import javax.inject.Inject;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.base.BaseFragment;
import com.sytalor.sosbutton.lifecycle.PresenterView;
import com.sytalor.sosbutton.presentation.sos.SosDemoPresenter;
import com.sytalor.sosbutton.storage.config.Dimensions;
import com.sytalor.sosbutton.utils.TapTargetBuilder;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;

public class DemoSosModeFragment extends BaseFragment implements PresenterView{

	@BindView(R.id.sos_container)
	LinearLayout mSosContainer;

	@BindView(R.id.alarm_container)
	LinearLayout mAlarmContainer;

	@BindView(R.id.alarm_enabled_title)
	TextView mAlarmEnabledTitle;

	@BindView(R.id.sos)
	LinearLayout mSosButton;

	@BindView(R.id.clarify_location)
	LinearLayout mClarifyLocationButton;

	@BindView(R.id.info)
	EditText mCommentEditText;

	@BindView(R.id.permission_warning)
	TextView mPermissionWarning;

	@BindView(R.id.view_map)
	MapView mMapView;

	/**
	 * Null until getMapAsync delivers the map; map calls guard on it or on mapReady.
	 */
	private GoogleMap googleMap;
	/**
	 * The single location pin, added for the first location after the map loads and moved for
	 * later ones.
	 */
	private Marker marker;
	/**
	 * Registered in onViewCreated, unregistered and nulled in onDestroy; null while not
	 * registered.
	 */
	private BroadcastReceiver locationReceiver;
	/**
	 * Set only by onMapLoaded; showLocationMarker drops every location until then.
	 */
	private boolean mapReady;
	/**
	 * Press time in whole seconds since the epoch; 0 means no hold is in progress.
	 */
	private long sosStartTime;
	/**
	 * True from ACTION_DOWN until the hold either becomes the alarm or is released.
	 */
	private boolean sosPressed;
	/**
	 * Running tutorial sequences, nulled by their listeners when they finish; onDestroy cancels
	 * any that are still set.
	 */
	private TapTargetSequence clarifyTutorial;
	/**
	 * One-shot flags, set the first time each tutorial starts (or the clarify button is clicked or
	 * the alarm starts) and never cleared here, so each tutorial shows at most once per fragment
	 * instance.
	 */
	private boolean clarifyShown;
	private TapTargetSequence sosTutorial;
	private boolean sosTutorialShown;

	@Inject
	SosDemoPresenter presenter;


	public DemoSosModeFragment() {
		// Required empty public constructor
	}

	public static DemoSosModeFragment newInstance() {
		DemoSosModeFragment fragment = new DemoSosModeFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Injection runs here so the presenter exists before onViewCreated attaches it.
		super.getFragmentComponent().injectDemoSosModeFragment(this);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_demo_sos_mode, container, false);
	}

	@Override
	public void onStart() {
		super.onStart();
		// mMapView is null until ButterKnife binds it, hence the guard in every lifecycle forward.
		if(mMapView != null) {
			mMapView.onStart();
		}
		// Location updates are started whenever this screen is shown.
		presenter.startLocationUpdates();
	}

	@Override
	public void onResume() {
		super.onResume();
		if(mMapView != null) {
			mMapView.onResume();
		}
		presenter.startLocationUpdates();
		// Runs on every resume; the tutorials' own flags keep them from repeating.
		refreshState();
		showSosTutorial();
		showClarifyTutorial();
		updatePermissionWarning();
		// Catches up with the presenter's last location, e.g. after returning from another screen;
		// does nothing until the map has loaded.
		updateLocation();
	}

	@Override
	public void onPause() {
		super.onPause();
		if(mMapView != null) {
			mMapView.onPause();
		}

	}

	@Override
	public void onStop() {
		if(mMapView != null) {
			mMapView.onStop();
		}

		super.onStop();
	}

	@Override
	public void onDestroy() {
		if(presenter != null) {
			presenter.detach();
		}

		if(mMapView != null) {
			mMapView.onDestroy();
		}

		// Cancels tutorials still on screen; finished ones have already nulled their fields.
		if (clarifyTutorial != null) {
			clarifyTutorial.cancel();
		}

		if(sosTutorial != null) {
			sosTutorial.cancel();
		}

		unregisterLocationReceiver();
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();

		if(mMapView != null){
			mMapView.onLowMemory();
		}

		// Also clears the map's overlays, the pin among them, to free memory.
		onMapLowMemory();
	}

	private void checkMapReady() {
		if (googleMap == null) {
			return;
		}
	}

	private void setMapNormalType() {
		if (googleMap == null) {
			return;
		}

		googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
	}

	/**
	 * Hides all built-in map controls; only called from onMapReady, where googleMap has just been
	 * set.
	 */
	private void configureMapUi() {
		UiSettings ui = googleMap.getUiSettings();

		ui.setMyLocationButtonEnabled(false);
		ui.setCompassEnabled(false);
		ui.setIndoorLevelPickerEnabled(false);
		ui.setMapToolbarEnabled(false);
		ui.setZoomControlsEnabled(false);
	}

	/**
	 * Marks the SOS tutorial as done so a later resume won't show it, switches the presenter into
	 * demo mode and swaps the containers. Reached from a two-second hold and from the SOS
	 * tutorial's 20-second timer.
	 */
	public void startDemoAlarm() {
		sosTutorialShown = true;

		if (sosTutorial != null) {
			sosTutorial.cancel();
		}

		presenter.enableDemo();
		updateSosVisibility();
		refreshState();
	}

	private void requestLocationPermissions() {
		// Only when the presenter reports location off is this screen replaced by the permission
		// disclaimer.
		if (presenter.isLocationEnabled()) {
			return;
		}

		replaceWithFragment(LocationPermissionDisclaimerFragment.newInstance());
	}

	@Override
	public int getContainerId() {
		return R.id.container;
	}

	@Override
	public String getFragmentTag() {
		return DemoSosModeFragment.class.getSimpleName();
	}

	@OnClick(R.id.clarify_location)
	public void onClarifyLocationClicked() {
		if (!isClickAllowed()) return;

		// Clicking counts as having seen the clarify tutorial, so showClarifyTutorial will not
		// start it afterwards.
		clarifyShown = true;

		if(clarifyTutorial != null) {
			clarifyTutorial.cancel();
		}

		onClarifyLocationTimeout();
	}

	@OnTouch(R.id.sos)
	public boolean onSosButtonTouch(MotionEvent event) {
		// Moves and any other actions fall through; only press and release drive the hold.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startSosHold();
				break;

			case MotionEvent.ACTION_UP:
				endSosHold();
				break;
		}

		// Consuming ACTION_DOWN keeps the gesture on this view, so its ACTION_UP arrives here as
		// well.
		return true;
	}

	// The SOS button has to be held for at least two seconds
	private void startSosHold() {
		// No hold is tracked once demo mode is on, so the flag captured for the timeout below is
		// always false.
		boolean inDemo = presenter.getDemoEnabled();
		if (inDemo) return;

		sosPressed = true;
		// Whole seconds: the timeout runs at least 2000 ms later, and floor(t + 2) - floor(t) is
		// exactly 2, so the check then sees a difference of at least 2 unless a newer press
		// replaced this value.
		sosStartTime = System.currentTimeMillis() / 1000;
		// The demo flag seen at press time is passed along so the timeout can tell whether demo
		// mode started in between.
		new Handler(Looper.getMainLooper()).postDelayed(() -> checkSosHoldTimeout(inDemo), 2000);
	}

	/**
	 * Fires two seconds after a press. If the finger is still down and demo mode is still off and
	 * unchanged since the press, it starts the alarm without waiting for the release.
	 */
	private void checkSosHoldTimeout(boolean inDemoMode) {
		boolean inDemo = presenter.getDemoEnabled();
		long currentTime = System.currentTimeMillis() / 1000;

		// sosPressed and a non-zero start time mean the finger is still down from this press.
		// Resetting both afterwards makes the later ACTION_UP a plain reset instead of a second
		// startDemoAlarm.
		if (!inDemo && currentTime - sosStartTime >= 2 && sosStartTime > 0
			&& inDemoMode == inDemo && sosPressed) {
			startDemoAlarm();
			sosPressed = false;
			sosStartTime = 0;
		}
	}

	/**
	 * Handles release. If the timeout already fired, sosPressed is false and only the reset runs.
	 * Otherwise a release at least two whole seconds after the press starts the alarm: pressed at
	 * second 100 and released at 102 starts it, released at 101 does not.
	 */
	private void endSosHold() {
		boolean inDemo = presenter.getDemoEnabled();
		if (inDemo || !sosPressed) {
			sosPressed = false;
			sosStartTime = 0;
			return;
		}

		inDemo = presenter.getDemoEnabled();
		long currentTime = System.currentTimeMillis() / 1000;

		if (!inDemo && currentTime - sosStartTime >= 2) {
			startDemoAlarm();
		}

		sosPressed = false;
		sosStartTime = 0;
	}

	/**
	 * In the demo the messenger buttons only show a toast.
	 */
	@OnClick(R.id.telegram)
	public void onTelegramClicked() {
		if (!isClickAllowed()) return;

		showInfoToast(R.string.TEXT_MESSENGER_NOT_ACTIVE_ON_DEMO);
	}

	@OnClick(R.id.viber)
	public void onViberClicked() {
		if (!isClickAllowed()) return;

		showInfoToast(R.string.TEXT_MESSENGER_NOT_ACTIVE_ON_DEMO);
	}

	@OnClick(R.id.whatsapp)
	public void onWhatsappClicked() {
		if (!isClickAllowed()) return;

		showInfoToast(R.string.TEXT_MESSENGER_NOT_ACTIVE_ON_DEMO);
	}

	/**
	 * Turns on tracking and moves to the demo location screen. Reached from the clarify click and
	 * from the clarify tutorial's 20-second timer; once the fragment is detached, the context
	 * check makes a late timer do nothing.
	 */
	public void onClarifyLocationTimeout() {
		Context context = getContext();
		if (context == null) {
			return;
		}

		if (clarifyTutorial != null) {
			clarifyTutorial.cancel();
		}

		presenter.enableLocationTracking();

		replaceWithFragment(DemoSosLocationFragment.newInstance(true));
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Binding has to come first, because every call below reads the bound views.
		ButterKnife.bind(this, view);
		presenter.attach(this);
		presenter.logScreenView(getActivity(), "DemoSosModeFragment");

		initMapView(savedInstanceState);
		updateSosVisibility();

		requestLocationPermissions();
		// Runs once per view creation; registerLocationReceiver drops any earlier receiver first.
		registerLocationReceiver();
	}

	private void initMapView(Bundle savedInstanceState) {
		// The MapView needs onCreate before the onStart and onResume forwards it gets later.
		mMapView.onCreate(savedInstanceState);
		// The map arrives asynchronously; onMapReady sets it up, and the pin waits for
		// onMapLoaded.
		mMapView.getMapAsync(this::onMapReady);
	}

	private void onMapReady(GoogleMap googleMap) {
		this.googleMap = googleMap;
		this.googleMap.setOnMapLoadedCallback(this::onMapLoaded);

		setMapNormalType();
		configureMapUi();
		checkMapReady();
	}

	private void onMapLowMemory() {
		if (googleMap == null) {
			return;
		}

		googleMap.clear();
	}

	private void onMapLoaded() {
		mapReady = true;
		updateLocation();
	}

	private void updatePermissionWarning() {
		boolean permissionGranted = presenter.hasLocationPermission();
		boolean locationAvailable = presenter.isLocationEnabled();

		// The warning hides only when location permission is granted and location is on. Its text is
		// set even while hidden: the location title without permission, otherwise the geodata title.
		mPermissionWarning.setVisibility(permissionGranted && locationAvailable ? View.GONE : View.VISIBLE);
		mPermissionWarning.setText(getString(!permissionGranted ? R.string.ALERT_LOCATION_NOT_AVAILABLE_TITLE :
			R.string.ALERT_GEODATA_NOT_AVAILABLE_TITLE));
	}

	/**
	 * getDialogState and getContentState read the presenter's current and first items, and
	 * onStateShown writes the current one, so the shown state is kept in the presenter.
	 */
	@Override
	protected synchronized Dimensions getDialogState() {
		return presenter.getCurrent();
	}

	@Override
	protected synchronized Dimensions getContentState() {
		return presenter.getFirstItem();
	}

	@Override
	protected synchronized View createContentView(Dimensions item) {
		// Outside of the alarm only the SOS button can be highlighted
		if (item.id != 0 && !presenter.getDemoEnabled()) {
			return null;
		}

		// item.id selects the view to highlight. Values outside 0–4 get none.
		switch (item.id) {
			case 0:
				return mSosButton;

			case 1:
				return mAlarmEnabledTitle;

			case 2:
				return mMapView;

			case 3:
				return mClarifyLocationButton;

			case 4:
				return mCommentEditText;
		}

		return null;
	}

	/**
	 * Drops the item with this code from the presenter.
	 */
	@Override
	protected synchronized void onErrorCode(int code) {
		presenter.removeItem(code);
	}


	@Override
	protected synchronized void onStateShown(Dimensions dimensions) {
		presenter.setCurrent(dimensions);
	}

	@Override
	protected synchronized void onDialogDismissed(TapTarget prompt) {
		super.onDialogDismissed(prompt);

		if (prompt == null) {
			return;
		}

		// Offer the matching tutorial again after 20 seconds
		switch (prompt.id()) {
			case 0:
				new Handler(Looper.getMainLooper()).postDelayed(this::showSosTutorial, 20000);
				break;

			case 4:
				new Handler(Looper.getMainLooper()).postDelayed(this::showClarifyTutorial, 20000);
				break;
		}
	}

	/**
	 * Starts only once, and only while comment is enabled and the fragment has a context. The flag
	 * is set before start, so repeated resumes can't stack sequences; on finish the listener nulls
	 * the field, leaving onDestroy nothing to cancel.
	 */
	public synchronized void showClarifyTutorial() {
		if (getContext() == null || clarifyShown || !presenter.isCommentEnabled()) {
			return;
		}

		clarifyShown = true;

		TapTargetSequence tour = new TapTargetSequence(getActivity());
		// Together these let a tap outside the target end this one-step sequence, so
		// onSequenceFinish still runs.
		tour.continueOnCancel(true);
		tour.considerOuterCircleCanceled(true);
		tour.targets(TapTargetBuilder.createTapTarget(getContext(), mClarifyLocationButton,
			R.string.TEXT_TUTORIAL_SOS_DEMO_CONTINUE_TITLE, R.string.TEXT_TUTORIAL_SOS_DEMO_CONTINUE_DESC, -1, 40));

		tour.listener(new TapTargetSequence.Listener() {
			@Override
			public void onSequenceStep(TapTarget prompt, boolean finishReached) {

			}

			@Override
			public void onSequenceCanceled(TapTarget prompt) {

			}

			@Override
			public void onSequenceFinish() {
				clarifyTutorial = null;
			}
		});

		clarifyTutorial = tour;
		tour.start();

		// This timer runs whether or not the tutorial was tapped, and onClarifyLocationTimeout
		// then moves on to the location screen.
		new Handler(Looper.getMainLooper()).postDelayed(this::onClarifyLocationTimeout, 20000);
	}

	/**
	 * Starts only once, and only while demo mode is off and the presenter reports the alarm
	 * enabled; the flag and listener work as in showClarifyTutorial.
	 */
	public synchronized void showSosTutorial() {
		if (getContext() == null || sosTutorialShown || presenter.getDemoEnabled() || !presenter.isAlarmEnabled()) {
			return;
		}

		sosTutorialShown = true;

		TapTargetSequence tour = new TapTargetSequence(getActivity());
		tour.continueOnCancel(true);
		tour.considerOuterCircleCanceled(true);
		tour.targets(TapTargetBuilder.createTapTarget(getContext(), mSosButton,
			R.string.TEXT_TUTORIAL_SOS_DEMO_START_TITLE, R.string.TEXT_TUTORIAL_SOS_DEMO_START_DESC, -1, 100));

		tour.listener(new TapTargetSequence.Listener() {
			@Override
			public void onSequenceStep(TapTarget prompt, boolean finishReached) {

			}

			@Override
			public void onSequenceCanceled(TapTarget prompt) {

			}

			@Override
			public void onSequenceFinish() {
				sosTutorial = null;
			}
		});

		sosTutorial = tour;
		tour.start();

		// After 20 seconds the screen switches into demo mode without a hold, unless it has been
		// left by then.
		new Handler(Looper.getMainLooper()).postDelayed(() -> { if (isAlive()) startDemoAlarm(); }, 20000);
	}

	/**
	 * Exactly one container is visible: SOS while demo is off, alarm while it is on.
	 */
	private void updateSosVisibility() {
		boolean inDemo = presenter.getDemoEnabled();

		mSosContainer.setVisibility(inDemo ? View.GONE : View.VISIBLE);
		mAlarmContainer.setVisibility(inDemo ? View.VISIBLE : View.GONE);
	}

	/**
	 * Unregistering first keeps repeated calls from leaving two receivers on the same action. Any
	 * exception is printed and swallowed.
	 */
	private void registerLocationReceiver() {
		try {
			if (getContext() == null) {
				return;
			}

			unregisterLocationReceiver();
			createLocationReceiver();

			IntentFilter filter = new IntentFilter();
			filter.addAction("com.sytalor.sosbutton.LocationReceived");

			if (locationReceiver != null) {
				LocalBroadcastManager.getInstance(getContext()).registerReceiver(locationReceiver, filter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Needs a context to reach LocalBroadcastManager; without one, the receiver stays set.
	 */
	private void unregisterLocationReceiver() {
		try {
			if (getContext() == null) {
				return;
			}

			if (locationReceiver != null) {
				LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(locationReceiver);
				locationReceiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only in-process broadcasts with this action reach it. Each missing extra reads as 0; with
	 * neither extra present, the pin moves to latitude 0, longitude 0.
	 */
	private void createLocationReceiver() {
		locationReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					// A null action becomes empty and matches no case.
					String action = intent.getAction() != null ? intent.getAction() : "";

					switch (action) {
						case "com.sytalor.sosbutton.LocationReceived":
							onLocationReceived(intent.getDoubleExtra("lat", 0),
								intent.getDoubleExtra("lon", 0));
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * Uses the presenter's last known location; null means there is none yet.
	 */
	private synchronized void updateLocation() {
		LatLng location = presenter.getLocation();
		if (location == null) {
			return;
		}

		showLocationMarker(location);
	}

	public synchronized void onLocationReceived(double lat, double lon) {
		LatLng location = new LatLng(lat, lon);
		showLocationMarker(location);
	}

	/**
	 * Drops locations until the map has loaded. The first call adds the pin and later ones move
	 * it.
	 */
	private synchronized void showLocationMarker(LatLng location) {
		if (!mapReady || location == null) {
			return;
		}

		if (marker == null) {
			// Anchor (0.5, 1.0) puts the bottom centre of the pin on the location.
			marker = googleMap.addMarker(new MarkerOptions()
									 .position(location)
									 .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_pin))
									 .anchor(0.5f, 1.0f));
		}
		else {
			marker.setPosition(location);
		}

		// Stopping any running animation lets the new one start from the camera's current
		// position, zooming to 17 over 500 ms.
		googleMap.stopAnimation();
		googleMap.animateCamera(CameraUpdateFactory
						.newLatLngZoom(location, 17.0f), 500, null);
	}

}
