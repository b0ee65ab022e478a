/*
 * Shows a map where the user picks a location by tapping the map or choosing a search suggestion,
 * then either sends that location through the presenter or, in tutorial mode, ends the demo. The
 * presenter is set up in onViewCreated and supplies the saved alert location, the last known
 * location, tutorial state and the tutorial step items. The fields mapReady, selectedLocation and
 * marker decide which location is drawn. Location broadcasts, the lifecycle and the user's choices
 * all lead to showLocationMarker, which draws nothing until the map has loaded. A one-step
 * tap-target prompt can start on resume or 30 seconds after tutorial step 8 is dismissed, and it
 * finishes the demo on its own 60 seconds after it starts.
 */
package com.sytalor.sosbutton.ui.auth;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.base.BaseActivity;
import com.sytalor.sosbutton.base.BaseFragment;
import com.sytalor.sosbutton.base.FragmentBackHandler;
import com.sytalor.sosbutton.data.model.AccountSummary;
import com.sytalor.sosbutton.data.model.GeoLocationDto;
import com.sytalor.sosbutton.response.Place;
import com.sytalor.sosbutton.storage.config.Dimensions;
import com.sytalor.sosbutton.presentation.sos.SosLocationPresenter;
import com.sytalor.sosbutton.view.main.ItemListView;
import com.sytalor.sosbutton.ui.adapters.PlacesAutocompleteAdapter;
import com.sytalor.sosbutton.utils.TapTargetBuilder;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the ItemListView the presenter can call back into (showItem, clearItems) and as the
 * listener for place lookups from the search adapter.
 */
public class DemoSosLocationFragment extends BaseFragment implements ItemListView, PlacesAutocompleteAdapter.AutocompleteListener {

    /**
     * Runs on the Timer's own background thread and cancels its timer first, so one lookup fires
     * per pause in typing even though the timer is scheduled to repeat.
     */
    class SearchRefreshTask extends TimerTask  {

        @Override
        public void run() {
            cancelSearchRefresh();
            // Both checks matter because onDestroy sets searchAdapter to null and unbind sets
            // mSearch to null while a task may still be pending.
            if (searchAdapter != null && mSearch != null) {
                String searchPlace = mSearch.getText().toString();
                searchAdapter.searchPredictions(searchPlace);
            }
        }
    }

    /**
     * Installed as the activity's back handler in onViewCreated and removed in onDestroy;
     * handleBackPress returns false and does nothing else.
     */
    public class DisabledBackHandler extends FragmentBackHandler {

        public DisabledBackHandler(FragmentActivity activity) {
            super(activity);
        }

        @Override
        public boolean handleBackPress() {

            return false;
        }
    }

    @BindView(R.id.back)
    ImageView mBackButton;

    @BindView(R.id.header_title)
    TextView mHeaderTitle;

    @BindView(R.id.view_map)
    MapView mMapView;

    @BindView(R.id.search)
    AutoCompleteTextView mSearch;

    @BindView(R.id.reset)
    ImageView mResetButton;

    @BindView(R.id.search_icon)
    ImageView mSearchIcon;

    @BindView(R.id.next)
    LinearLayout mContinueButton;

    @BindView(R.id.next_text)
    TextView mContinueButtonText;

    @BindView(R.id.permission_warning)
    TextView mPermissionWarning;

    /**
     * Set once the tutorial prompt has started or Continue was accepted, so showTutorialPrompt,
     * which onResume calls every time, runs its sequence at most once per instance.
     */
    private boolean tutorialShown;
    /**
     * Non-null only while a search lookup is pending; replaced on every text change.
     */
    private Timer searchTimer;
    /**
     * Mirrors the search field's focus so a map tap while typing only closes the keyboard instead
     * of moving the selection.
     */
    private boolean searchFocused;
    /**
     * Completes the demo and shows its last step, DemoSosCompleteFragment, whose Next opens
     * MainActivity.
     */
    private void finishToMain() {

        // Guards the delayed call posted by showTutorialPrompt, which can arrive after the
        // fragment has been detached.
        if (getContext() == null)
            return;

        // Removes any tutorial overlay still on screen before the fragment is replaced.
        if (activeTutorial != null)
            activeTutorial.cancel();

        presenter.completeSosDemo();
        replaceWithFragment(new DemoSosCompleteFragment());
    }

    private void scheduleSearchRefresh() {
        // Cancelling first restarts the wait on each keystroke: typing three letters quickly gives
        // a single lookup for all three, one second after the last key.
        cancelSearchRefresh();
        searchTimer = new Timer();
        // Delay and period are both 1000 ms, but the task cancels its timer on its first run, so
        // the period is never used.
        searchTimer.schedule(new SearchRefreshTask(), 1000,1000);
    }

    private void cancelSearchRefresh() {
        if (searchTimer != null)
            searchTimer.cancel();

        // A cancelled Timer cannot be scheduled again, so the field is cleared and
        // scheduleSearchRefresh always creates a fresh one.
        searchTimer = null;
    }

    private void hideKeyboard() {
        if (getContext() != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(mSearch.getWindowToken(), 0);
            // Clearing focus also fires onSearchFocusChanged, which resets searchFocused to false.
            mSearch.clearFocus();
        }
    }

    /**
     * The spot the user picked. While it is set, the saved, last-known and broadcast locations are
     * all ignored, since each of them checks hasSelectedLocation first.
     */
    private LatLng selectedLocation;

    private synchronized void setSelectedLocation(LatLng location) {
        hideKeyboard();
        selectedLocation = location;
        // A null location clears the selection but leaves the marker and the Continue button
        // unchanged; onResetClicked updates the button itself.
        if (location == null)
            return;

        showLocationMarker(location);
        updateContinueButton();
    }

    private boolean hasSelectedLocation() {
        return selectedLocation != null;
    }

    private synchronized void applySavedLocation() {
        // Draws the alert's stored coordinates only when the presenter reports a reset location
        // and has alert info, and the user has not picked a spot.
        if (presenter.isLocationReset() && presenter.getAlertInfo() != null && !hasSelectedLocation()) {
            GeoLocationDto geoLocation = presenter.getAlertInfo();
            LatLng location = new LatLng(geoLocation.latitude, geoLocation.longitude);
            showLocationMarker(location);
        }
    }

    private synchronized void applyLastKnownLocation() {
        LatLng lastKnownLocation = presenter.getLocation();
        // The last condition is the negation of applySavedLocation's test, so calling both in
        // order, as onMapLoaded, showItem and onResume do, draws at most one of the two locations.
        if (lastKnownLocation != null && !hasSelectedLocation() && (!presenter.isLocationReset() || presenter.getAlertInfo() == null)) {
            showLocationMarker(lastKnownLocation);
        }
    }

    private void updateContinueButton() {
        // In tutorial mode the button is active even with no selection, the same rule
        // onContinueClicked applies.
        boolean active = presenter.getTutorialMode() || hasSelectedLocation();
        mContinueButton.setBackground(getContext().getDrawable(active ? R.drawable.btn_round_shadow_green : R.drawable.btn_round_shadow_green_border));
        mContinueButtonText.setTextColor(getContext().getColor(active ? R.color.white : R.color.green_100));

    }


    /**
     * Set while the completion prompt runs so finishToMain can cancel it; cleared when the
     * sequence finishes.
     */
    private TapTargetSequence activeTutorial;

    private GoogleMap map;

    /**
     * Hides the map's built-in buttons, compass, floor picker, toolbar and zoom controls.
     */
    private void configureMapUi() {
        UiSettings settings = map.getUiSettings();
        settings.setMyLocationButtonEnabled(false);
        settings.setCompassEnabled(false);
        settings.setIndoorLevelPickerEnabled(false);
        settings.setMapToolbarEnabled(false);
        settings.setZoomControlsEnabled(false);
    }

    private void setMapNormalType() {
        if (map == null)
            return;
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    }

    private Marker marker;

    /**
     * Keeps a single marker, anchored at the bottom centre of the pin image so its tip sits on the
     * coordinate, and moves the camera there at zoom 17 over 500 ms.
     */
    private synchronized void showLocationMarker(LatLng location) {

        // Calls made before onMapLoaded sets mapReady are dropped. onMapLoaded then draws only the
        // saved or last-known location, and neither of them while a selection is stored.
        if (!mapReady || location == null)
            return;

        if (marker == null) {
            marker = map.addMarker(new MarkerOptions().position(location)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_pin))

                    .anchor(0.5f, 1));
        } else {
            marker.setPosition(location);
        }
        // Stopping the running animation first lets a new location take over from a camera move
        // still in progress.
        map.stopAnimation();
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(location, 17),
                500, null);
    }

    private void setMapListeners() {
        if (map == null)
            return;

        map.setOnMapClickListener(this::onMapClicked);
    }

    @Override
    protected synchronized void onErrorCode(int code) {
        presenter.removeItem(code);
    }

    // Target 8 is the last tutorial step; the completion prompt follows after a delay
    @Override
    protected synchronized void onDialogDismissed(TapTarget target) {
        super.onDialogDismissed(target);
        if (target == null)
            return;

        if (target.id() == 8) {
            // Posted to the main looper because the prompt builds views; 30000 ms is 30 seconds.
            // showTutorialPrompt rechecks its guards when it runs, so a prompt already shown does
            // not start again.
            new Handler(Looper.getMainLooper()).postDelayed(this::showTutorialPrompt, 30000);
        }
    }

    @Override
    protected synchronized View createContentView(Dimensions state) {

        // Maps a tutorial item's id to the view it highlights: 6 the search icon, 7 the map, 8 the
        // reset button. Any other id gives null.
        switch (state.id) {
            case 6:
                return mSearchIcon;
            case 7:
                return mMapView;
            case 8:
                return mResetButton;
        }

        return null;
    }

    @Override
    protected synchronized Dimensions getContentState() {
        // The presenter owns the tutorial items. These three overrides let the base class read the
        // first item, read the current one and record which one was shown.
        return presenter.getFirstItem();
    }

    @Override
    protected synchronized Dimensions getDialogState() {

        return presenter.getCurrent();
    }

    @Override
    protected synchronized void onStateShown(Dimensions stackItem) {
        presenter.setCurrent(stackItem);
    }

    @Override
    public String getFragmentTag() {
        return DemoSosLocationFragment.class.getSimpleName();
    }

    private PlacesAutocompleteAdapter searchAdapter;
    SosLocationPresenter presenter;
    private boolean mapReady;
    private BroadcastReceiver locationReceiver;

    @Override
    public void onFailure(Exception exception) {

    }


    @Override
    public void onPlaceChosen(Place place) {
        // A place without coordinates is ignored and the current selection stays.
        if (place != null && place.location != null) {
            setSelectedLocation(place.location);
        }

    }

    private void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // Marker drawing waits for the loaded callback, not this one, because mapReady is set only
        // in onMapLoaded.
        map.setOnMapLoadedCallback(this::onMapLoaded);
        setMapNormalType();

        configureMapUi();
        setMapListeners();
    }

    @Override
    public void onPredictionsChanged(boolean visible) {

    }

    @OnClick(R.id.back)
    public void onBackClick() {
        if (isClickAllowed() && isAlive())
            navigateBack();
    }

    @OnClick(R.id.reset)
    public void onResetClicked() {

        if (!isClickAllowed())
            return;

        // Clears the field directly instead of through setSelectedLocation, so the keyboard is not
        // hidden. The marker then moves to the last known location unless the saved one applies,
        // in which case it stays where it was.
        selectedLocation = null;
        updateContinueButton();
        applyLastKnownLocation();
    }

    @OnClick(R.id.next)
    public void onContinueClicked() {
        if (!isClickAllowed())
            return;

        boolean active = presenter.getTutorialMode() || hasSelectedLocation();

        // A tap on the inactive button does nothing.
        if (!active)
            return;

        // Set before either branch so a pending showTutorialPrompt no longer starts the prompt.
        tutorialShown = true;

        if (presenter.getTutorialMode()) {
            finishToMain();
        } else {
            presenter.sendLocation(selectedLocation);
        }
    }

    private void onMapClicked(LatLng latLng) {
        // While the search field has focus, the first tap only dismisses the keyboard; a second
        // tap selects.
        if (searchFocused)
            hideKeyboard();
        else
            setSelectedLocation(latLng);
    }

    private void onMapLoaded() {
        // From here on showLocationMarker draws, and the two calls place the first marker.
        mapReady = true;
        applySavedLocation();
        applyLastKnownLocation();
    }


    private void onSearchFocusChanged(View v, boolean focused) {

        if (getContext() == null)
            return;

        searchFocused = focused;
    }

    private void onSuccessDialogOk(DialogInterface dialog, int which) {
        dialog.dismiss();
        navigateBack();
    }

    private void onSuggestionClicked(AdapterView parent, View view, int position, long id) {
        Place item = searchAdapter.getItem(position);
        // Suggestions with no country are not fetched, so tapping them leaves the selection
        // unchanged.
        if (item != null && item.country != null) {
            searchAdapter.fetchPlace(item);
        }

    }

    private void navigateBack() {
        // refreshable comes from the base class; when it is null, going back has no effect here.
        if (refreshable != null) {
            refreshable.refresh();
        }
    }

    @Override
    public void clearItems() {
        // This ItemListView callback shows the send-success dialog instead of clearing anything;
        // its OK button dismisses it and calls navigateBack.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getString(R.string.ALERT_SOS_SEND_LOCATION_SUCCESS));
        builder.setPositiveButton(R.string.BUTTON_OK, this::onSuccessDialogOk);
        showDialog(builder);
    }

    public synchronized void showTutorialPrompt() {

        if (getContext() == null)
            return;

        // Requires tutorial mode and an alarm id. onResume and the 30-second post can both reach
        // this, and tutorialShown lets only the first start the prompt.
        if (!presenter.getTutorialMode() || tutorialShown || !presenter.hasAlarmId())
            return;
        tutorialShown = true;
        TapTargetSequence tutorial = new TapTargetSequence(getActivity());
        // A tap on the outer circle counts as a cancel, and the sequence goes on past a cancel
        // instead of stopping.
        tutorial.continueOnCancel(true);
        tutorial.considerOuterCircleCanceled(true);
        tutorial.targets(TapTargetBuilder.createTapTarget(getContext(),
                mContinueButton,
                R.string.TEXT_TUTORIAL_SOS_DEMO_COMPLETE_TITLE,
                R.string.TEXT_TUTORIAL_SOS_DEMO_COMPLETE_DESC,
                -1,
                40
        ));
        tutorial.listener(new TapTargetSequence.Listener() {
            @Override
            public void onSequenceFinish() {
                activeTutorial = null;
            }

            @Override
            public void onSequenceStep(TapTarget lastTarget, boolean lastPrompt) {

            }

            @Override
            public void onSequenceCanceled(TapTarget lastTarget) {

            }
        });
        activeTutorial = tutorial;
        tutorial.start();

        // finishToMain runs 60 seconds after the prompt starts, whether or not the user acted. It
        // returns early once the fragment has no context.
        new Handler(Looper.getMainLooper()).postDelayed(this::finishToMain, 60000);
    }

    private void unregisterLocationReceiver() {
        // Exceptions are printed and swallowed so teardown in onDestroy carries on.
        try {
            if (getContext() == null)
                return;

            if (locationReceiver != null) {
                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(locationReceiver);
                locationReceiver = null;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void createLocationReceiver() {
        locationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // A null action becomes an empty string, because a switch on a null String
                    // throws.
                    String action = intent.getAction() != null ? intent.getAction() : "";

                    switch (action) {

                        case "com.sytalor.sosbutton.LocationReceived":

                            // Missing extras give 0 for both coordinates.
                            onLocationReceived(intent.getDoubleExtra("lat", 0),
                                    intent.getDoubleExtra("lon", 0));
                            break;
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        };

    }

    private void registerLocationReceiver() {
        try {
            if (getContext() == null)
                return;

            // Unregistering first keeps at most one receiver registered if the view is created
            // again on the same instance.
            unregisterLocationReceiver();
            createLocationReceiver();

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.sytalor.sosbutton.LocationReceived");

            if (locationReceiver != null) {
                LocalBroadcastManager.getInstance(getContext()).registerReceiver(locationReceiver, intentFilter);
            }

        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }


    private void initMapView(Bundle savedInstanceState) {
        // MapView needs its lifecycle forwarded by hand; this pairs with the forwards in onStart,
        // onResume, onPause, onStop, onDestroy and onLowMemory.
        mMapView.onCreate(savedInstanceState);
        mMapView.getMapAsync(this::onMapReady);
    }

    private void setupSearchField() {
        searchAdapter = new PlacesAutocompleteAdapter(getContext());
        // The fragment is the adapter's listener until onDestroy removes it before dropping the
        // adapter.
        searchAdapter.setListener(this);
        mSearch.setAdapter(searchAdapter);
        mSearch.setOnItemClickListener(this::onSuggestionClicked);

        mSearch.setOnFocusChangeListener(this::onSearchFocusChanged);
        mSearch.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence c, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence c, int start, int count, int after) {

            }

            public void afterTextChanged(Editable e) {
                // Every edit, including clearing the text, restarts the one-second lookup timer.
                scheduleSearchRefresh();
            }
        });
    }

    private void checkLocationPermission() {
        if (presenter.hasLocationOrPermission())
            return;

        // With neither a location nor permission, the permission disclaimer replaces this
        // fragment.
        replaceWithFragment(LocationPermissionDisclaimerFragment.newInstance());
    }

    public synchronized void onLocationReceived(double latitude, double longitude) {
        // Broadcast coordinates follow the same rule as applyLastKnownLocation: they are ignored
        // once the user has picked a spot or when the saved alert location applies.
        if (!hasSelectedLocation() && (!presenter.isLocationReset() || presenter.getAlertInfo() == null)) {
            LatLng location = new LatLng(latitude, longitude);
            showLocationMarker(location);
        }
    }

    private void clearMap() {
        if (map == null)
            return;
        map.clear();
    }

    @Override
    public void showItem(AccountSummary item) {
        // Reapplies the location rules and the button state whenever the presenter pushes an item.
        applySavedLocation();
        applyLastKnownLocation();
        updateContinueButton();
    }





    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentComponent().injectDemoSosLocationFragment(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sos_location, container, false);
    }

    @Override
    public void onDestroy() {
        // The null checks cover a destroy that comes before onViewCreated has bound the views.
        if (mMapView != null) {
            mMapView.onDestroy();
        }

        if (presenter != null) {
            presenter.detach();
        }

        if (searchAdapter != null)
            searchAdapter.setListener(null);

        searchAdapter = null;
        unregisterLocationReceiver();
        clearMap();


        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            // Removes the DisabledBackHandler installed in onViewCreated.
            activity.setBackHandler(null);
        }

        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        if (mMapView != null) {
            mMapView.onLowMemory();
        }

        // Also removes the markers from the map to release memory.
        clearMap();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mMapView != null) {
            mMapView.onPause();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        if (mMapView != null) {
            mMapView.onResume();
        }

        presenter.startLocationUpdates();
        refreshState();
        showTutorialPrompt();
        // Rechecked on every resume because permission or location settings can change while the
        // fragment is paused.
        updatePermissionWarning();
        applySavedLocation();
        applyLastKnownLocation();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mMapView != null) {
            mMapView.onStart();
        }

        presenter.startLocationUpdates();
    }

    @Override
    public void onStop() {
        if (mMapView != null) {
            mMapView.onStop();
        }

        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        // Without arguments, the fragment runs in non-demo mode.
        boolean isDemo = getArguments() != null && getArguments().getBoolean("KEY_IS_DEMO", false);

        // Must run before checkLocationPermission and the lifecycle callbacks that use presenter.
        presenter.init(this, isDemo);
        presenter.logScreenView(getActivity(), "SosLocationFragment");
        mBackButton.setVisibility(isDemo ? View.GONE : View.VISIBLE);

        mHeaderTitle.setText(getString(R.string.TEXT_CLARIFY_LOCATION));
        mContinueButtonText.setText(getString(isDemo ? R.string.TEXT_FINISH_DEMO : R.string.TEXT_SAVE_LOCATION));
        BaseActivity activity = (BaseActivity) getActivity();

        if (activity != null)
            activity.setBackHandler(new DisabledBackHandler(getActivity()));

        // The views must be bound before the map, search and receiver are set up.
        // checkLocationPermission runs last because it may replace this fragment.
        initMapView(savedInstanceState);
        setupSearchField();
        registerLocationReceiver();
        checkLocationPermission();
    }

    public static DemoSosLocationFragment newInstance(boolean isDemo) {
        Bundle args = new Bundle();
        // Read back in onViewCreated under the same key.
        args.putBoolean("KEY_IS_DEMO", isDemo);
        DemoSosLocationFragment fragment = new DemoSosLocationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getContainerId() {
        return R.id.container;
    }

    /**
     * The warning hides only when both checks pass. Without location permission, its message takes
     * priority.
     */
    private void updatePermissionWarning() {
        boolean permissionGranted = presenter.hasLocationPermission();
        boolean locationExists = presenter.isLocationEnabled();

        // For example, with permission granted but location turned off, the warning stays visible
        // and shows the geodata text.
        mPermissionWarning.setVisibility(permissionGranted && locationExists ? View.GONE : View.VISIBLE);

        mPermissionWarning.setText(getString(!permissionGranted ?
                R.string.ALERT_LOCATION_NOT_AVAILABLE_TITLE :
                R.string.ALERT_GEODATA_NOT_AVAILABLE_TITLE));
    }

}
