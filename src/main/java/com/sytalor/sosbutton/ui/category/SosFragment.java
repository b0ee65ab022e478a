/*
 * Shows the SOS screen: a hold-to-send alarm button, contact shortcuts, balance and permission
 * notices, and a map pin for the user's or the alarm's location. An injected SosAlarmPresenter
 * supplies all account and alarm state, and updateViews reads it to choose which one of five
 * containers is visible; it runs on resume and whenever showItemPreview is called. Touches on the
 * SOS button go through startSosPress, a delayed confirmSosPress and endSosPress, which share
 * sosPressed and pressStartTime so that only one of them sends for a given press. Locations arrive
 * by local broadcast or from the presenter, and reach the map only through updateMarker, which
 * waits until the map has loaded.
 */
package com.sytalor.sosbutton.ui.category;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import javax.inject.Inject;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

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
import com.sytalor.sosbutton.data.model.AccountSummary;
import com.sytalor.sosbutton.data.model.GeoLocationDto;
import com.sytalor.sosbutton.storage.config.Dimensions;
import com.sytalor.sosbutton.presentation.SosAlarmPresenter;
import com.sytalor.sosbutton.view.ItemPreviewView;
import com.sytalor.sosbutton.ui.auth.DemoSosLocationFragment;
import com.sytalor.sosbutton.ui.auth.DemoSosModeFragment;
import com.sytalor.sosbutton.ui.auth.LocationPermissionDisclaimerFragment;
import com.sytalor.sosbutton.ui.dialogs.EditCommentDialog;
import com.sytalor.sosbutton.ui.dialogs.MenuDialog;
import com.sytalor.sosbutton.utils.PermissionUtils;

public class SosFragment extends BaseFragment implements ItemPreviewView {

    @BindView(R.id.accesibility_alarm_enabled_title)
    TextView mAccesibilityAlarmEnabledTitle;

    @BindView(R.id.accesibility_alarm_enabled_subtitle)
    TextView mAccesibilityAlarmEnabledSubitle;

    @BindView(R.id.debt_title)
    TextView mDebtTitle;

    @BindView(R.id.debt_subtitle)
    TextView mDebtSubitle;

    @BindView(R.id.container)
    RelativeLayout mContainer;

    @BindView(R.id.alarm_container)
    LinearLayout mAlarmContainer;

    @BindView(R.id.empty_debt)
    LinearLayout mEmptyDebtContainer;

    @BindView(R.id.empty_alarm_enabled)
    LinearLayout mEmptyAlarmEnabledContainer;

    @BindView(R.id.empty_permission)
    LinearLayout mEmptyPermissionContainer;

    @BindView(R.id.sos_container)
    LinearLayout mSosContainer;

    @BindView(R.id.sos)
    LinearLayout mSosButton;

    @BindView(R.id.info)
    TextView mCommentEditText;

    @BindView(R.id.debt_button)
    LinearLayout mDebtBalanceButton;

    @BindView(R.id.permission_warning)
    TextView mPermissionWarning;

    @BindView(R.id.accesibility_alarm_enabled_button)
    LinearLayout mAccesibilityBalanceButton;

    @BindView(R.id.call)
    ImageView mSosCall;

    @BindView(R.id.menu)
    ImageView mMenu;

    @BindView(R.id.view_map)
    MapView mMapView;

    /**
     * Injected in onCreate, so every lifecycle method after it can use the presenter. onDestroy
     * still checks it for null before detaching.
     */
    @Inject
    SosAlarmPresenter presenter;

    /**
     * Set once getMapAsync delivers the map, and null before that, which is why setMapType and
     * clearMap check it.
     */
    private GoogleMap map;
    /**
     * The single pin on the map. It is null until the first updateMarker after loading, and null
     * again after clearMap, because GoogleMap.clear removes it from the map.
     */
    private Marker marker;
    /**
     * Null whenever no receiver is registered. unregisterLocationReceiver resets it so a later
     * register creates a fresh instance.
     */
    private BroadcastReceiver locationReceiver;
    /**
     * Press start in whole epoch seconds, or 0 when no press is pending. confirmSosPress treats 0
     * as "no press".
     */
    private long pressStartTime;
    /**
     * True only between an ACTION_DOWN that recorded a press and the first of the release or a
     * successful delayed send.
     */
    private boolean sosPressed;
    /**
     * Becomes true only in onMapLoaded and is never reset. Until then updateMarker drops every
     * position, and onMapLoaded replays the saved and fallback locations.
     */
    private boolean mapReady;

    public static SosFragment newInstance() {
        return new SosFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sos, container, false);
    }

    @Override
    protected Dimensions getDialogState() {
        // The presenter holds the current dialog state: onStateShown stores it and this hook reads
        // it back for the base class.
        return presenter.getCurrent();
    }

    @Override
    protected Dimensions getContentState() {
        return presenter.getFirstItem();
    }

    @Override
    protected View createContentView(Dimensions dimensions) {
        // Only two ids map to views here. Any other id returns null, so the base class gets no
        // view for it.
        switch (dimensions.id) {
            case 9:
                return mSosButton;
            case 10:
                return mSosCall;
            default:
                return null;
        }
    }

    @Override
    public String getFragmentTag() {
        return DemoSosModeFragment.class.getSimpleName();
    }

    @Override
    protected void onErrorCode(int code) {
        // Hands the failing code to the presenter, which removes the matching item.
        presenter.removeItem(code);
    }

    @Override
    public int getContainerId() {
        return R.id.container;
    }

    @Override
    protected void onStateShown(Dimensions state) {
        presenter.setCurrent(state);
    }

    @OnTouch(R.id.sos)
    public boolean onSosButtonTouch(MotionEvent event) {
        // Only presses and releases matter here; move events fall through and are ignored.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startSosPress();
                break;
            case MotionEvent.ACTION_UP:
                endSosPress();
                break;
        }
        // Returning true consumes the whole gesture, which the view needs in order to receive
        // ACTION_UP after ACTION_DOWN.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before onViewCreated, which calls into the presenter straight away.
        getFragmentComponent().injectSosFragment(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound before the presenter is attached because presenter callbacks such as
        // showItemPreview go into updateViews, which touches the bound views.
        ButterKnife.bind(this, view);
        presenter.attach(this);
        presenter.logScreenView(getActivity(), "SosFragment");

        initMap(savedInstanceState);
        // When canSetAlarm() is false this replaces the screen with the location disclaimer right
        // after setup.
        showPermissionDisclaimer();
        registerLocationReceiver();
    }

    @Override
    public void onDestroy() {
        // MapView requires every lifecycle event to be forwarded to it, and the same pattern
        // repeats in onStart, onStop, onResume, onPause and onLowMemory.
        if (presenter != null)
            presenter.detach();

        if (mMapView != null)
            mMapView.onDestroy();

        // This runs while the fragment still has a context, which unregisterLocationReceiver needs
        // in order to do anything.
        unregisterLocationReceiver();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

        if (mMapView != null)
            mMapView.onStart();

        presenter.startLocationUpdates();
    }

    @Override
    public void onStop() {
        if (mMapView != null)
            mMapView.onStop();

        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mMapView != null)
            mMapView.onResume();

        // The views are redrawn from the presenter's current data, and the map pin is re-placed in
        // case the alarm or the stored location changed while the screen was paused.
        presenter.refresh();
        presenter.startLocationUpdates();
        refreshState();
        updateViews();
        updateSavedLocation();
        showFallbackLocation();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mMapView != null)
            mMapView.onPause();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        if (mMapView != null)
            mMapView.onLowMemory();

        // Drops the pin after a low-memory event; the next location update recreates it.
        clearMap();
    }

    @Override
    public void showItemPreview(AccountSummary accountSummary) {
        // The summary argument is ignored, and all data is read back from the presenter.
        updateViews();
    }

    @OnClick(R.id.call)
    public void onCallCenterClicked() {
        // Each click handler in this screen starts with the same isClickAllowed() guard from the
        // base class.
        if (!isClickAllowed())
            return;

        try {
            // ACTION_DIAL only opens the dialer with the number filled in and does not place the
            // call. The user confirms the call there.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + "0440000000"));

            startActivity(intent);
            // Diagnostics and events are logged only when startActivity did not throw.
            presenter.logDiagnostic("sos_cal");
            presenter.logEvent("sos_cal");
        } catch (Exception ex) {
            // An exception such as having no app that can handle the intent ends up here. The
            // exception text is logged as a diagnostic and the screen stays as it was.
            presenter.logDiagnostic("sos_cal e = " + ex.toString());
            ex.printStackTrace();
        }
    }

    @OnClick(R.id.whatsapp)
    public void onWhatsappClicked() {
        if (!isClickAllowed())
            return;

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Opens a messenger deep link. If no installed app handles the scheme, startActivity
            // throws and the catch below logs it.
            intent.setData(Uri.parse("whatsapp://send?phone=+380000000000"));

            startActivity(intent);
            presenter.logDiagnostic("sos_wts");
            presenter.logEvent("sos_wts");
        } catch (Exception ex) {
            presenter.logDiagnostic("sos_wts e = " + ex.toString());
            ex.printStackTrace();
        }
    }

    @OnClick(R.id.telegram)
    public void onTelegramClicked() {
        if (!isClickAllowed())
            return;

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Same pattern as the handlers above, with its own event tag, sos_tlg.
            intent.setData(Uri.parse("tg://resolve?domain=helpdesk_example"));

            startActivity(intent);
            presenter.logDiagnostic("sos_tlg");
            presenter.logEvent("sos_tlg");
        } catch (Exception ex) {
            presenter.logDiagnostic("sos_tlg e = " + ex.toString());
            ex.printStackTrace();
        }
    }

    @OnClick(R.id.viber)
    public void onViberClicked() {
        if (!isClickAllowed())
            return;

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The number in this URI is percent-encoded, so %2B stands for the leading plus sign.
            intent.setData(Uri.parse("viber://chat/?number=%2B380000000000"));

            startActivity(intent);
            presenter.logDiagnostic("sos_vbr");
            presenter.logEvent("sos_vbr");
        } catch (Exception ex) {
            presenter.logDiagnostic("sos_vbr e = " + ex.toString());
            ex.printStackTrace();
        }

    }

    @OnClick(R.id.menu)
    public void onMenuClicked() {
        if (!isClickAllowed())
            return;

        MenuDialog dialog = MenuDialog.newInstance();
        // The dialog reports the chosen option id to handleMenuOption.
        dialog.setListener(this::handleMenuOption);
        showDialogFragment(dialog);
    }

    private void handleMenuOption(int selectedId) {
        // Id 1 opens the buttons details and id 2 asks to log out. Any other id is ignored.
        switch (selectedId) {
            case 1:
                openButtonsDetails();
                break;
            case 2:
                showLogoutDialog();
                break;
        }
    }

    @OnClick(R.id.clarify_location)
    public void onClarifyLocationClicked() {
        if (!isClickAllowed())
            return;

        DemoSosLocationFragment fragment = DemoSosLocationFragment.newInstance(false);
        replaceWithFragment(fragment);
    }

    @OnClick(R.id.info_layout)
    public void onCommentClicked() {
        if (!isClickAllowed())
            return;

        EditCommentDialog dialog = EditCommentDialog.newInstance();
        dialog.setListener(new EditCommentDialog.CommentListener() {
            @Override
            public void onSaved() {
                // The confirmation is shown as soon as loadState() returns.
                presenter.loadState();

                // Built from getContext() in the listener, so it relies on the fragment still
                // being attached when the dialog reports the save.
                AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
                dialog.setMessage(getString(R.string.ALERT_SOS_SEND_COMMENT_SUCCESS));
                dialog.setPositiveButton(R.string.BUTTON_OK, (dialogInterface, i) -> {
                });
                showDialog(dialog);
            }

            @Override
            public void onCancelled() {
            }
        });
        showDialogFragment(dialog);
    }

    @OnClick(R.id.debt_button)
    public void onPayDebtClicked() {
        if (!isClickAllowed())
            return;

        // Both payment buttons route the same way: to the balance screen when a tariff is set,
        // otherwise to payment-mode selection.
        if (presenter.isTariffSet())
            replaceWithFragment(BalanceFragment.newInstance());
        else
            replaceWithFragment(PaymentModeFragment.newContinueInstance(true));
    }

    @OnClick(R.id.accesibility_alarm_enabled_button)
    public void onPayAlarmDisabledClicked() {
        if (!isClickAllowed())
            return;

        if (presenter.isTariffSet())
            replaceWithFragment(BalanceFragment.newInstance());
        else
            replaceWithFragment(PaymentModeFragment.newContinueInstance(true));
    }

    @OnClick(R.id.permission_button)
    public void onPermissionSettingsClicked() {
        if (!isClickAllowed())
            return;

        PermissionUtils.openSettings(getContext());
    }

    private void showLogoutDialog() {
        if (!isClickAllowed())
            return;

        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setMessage(getString(R.string.ALERT_LOGOUT));

        // The positive button hands off to onLogoutConfirmed. The negative button only closes the
        // dialog.
        dialog.setPositiveButton(R.string.BUTTON_YES, (dialogInterface, i) -> {
            onLogoutConfirmed(dialogInterface, i);
        });

        dialog.setNegativeButton(R.string.BUTTON_CANCEL, (dialogInterface, i) -> {
            dialogInterface.dismiss();
        });
        showDialog(dialog);
    }

    private void onLogoutConfirmed(DialogInterface dialog, int i) {
        dialog.dismiss();
        // Dismissing first closes the dialog before any receiver of the logout broadcast reacts.
        sendLogoutBroadcast();
    }

    private void sendLogoutBroadcast() {
        try {
            // The "logout" action goes only to receivers registered with LocalBroadcastManager in
            // this process. A failure is printed, and no other action is taken.
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("logout"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openButtonsDetails() {
        int id = presenter.getMainDeviceId();
        // -1 means there is no main device, so nothing opens.
        if (id == -1)
            return;

        replaceWithFragment(ButtonsDetailsFragment.newInstance(id));
    }

    // The alarm is sent only if the button is still held two seconds after the press
    private void startSosPress() {
        // While hasAlarmId() is true, no press is recorded, so neither release nor the timer
        // can send again.
        boolean hasAlarm = presenter.hasAlarmId();
        if (hasAlarm)
            return;

        this.sosPressed = true;
        // Truncated to whole seconds. For example, a press at 1000.7 s is stored as 1000.
        this.pressStartTime = System.currentTimeMillis() / 1000;

        // hasAlarm is always false here because of the early return above. The callback
        // therefore sends only if the alarm is still not active when it runs.
        // A pending callback from an earlier press reads the current pressStartTime. It sends only
        // if the press in progress has itself lasted two seconds.
        new Handler(Looper.getMainLooper()).postDelayed(() -> confirmSosPress(hasAlarm), 2000);
    }

    private void endSosPress() {
        boolean hasAlarm = presenter.hasAlarmId();
        if (!hasAlarm && sosPressed) {
            hasAlarm = presenter.hasAlarmId();
            // Elapsed time in whole seconds. With the press stored as 1000, a release at 1002.3 s
            // gives 2 and passes the check below.
            long time = (System.currentTimeMillis() / 1000) - pressStartTime;

            if (!hasAlarm) {
                if (time >= 2) {
                    presenter.startAlarmIfNeeded();
                }
            }
        }
        // Both flags are cleared on every release, so any delayed confirmSosPress still pending
        // for this press fails its pressStartTime > 0 and sosPressed checks.
        this.sosPressed = false;
        this.pressStartTime = 0;
    }

    /**
     * Runs on the main thread two seconds after a recorded press, using the same fields that
     * endSosPress updates.
     */
    private void confirmSosPress(boolean hadAlarm) {
        boolean hasAlarm = presenter.hasAlarmId();
        long time = (System.currentTimeMillis() / 1000) - pressStartTime;

        // pressStartTime > 0 and sosPressed together mean the finger is still down. hadAlarm ==
        // hasAlarm requires the alarm state to be unchanged since the press.
        if (!hasAlarm && time >= 2 && pressStartTime > 0 && hadAlarm == hasAlarm && sosPressed) {
            presenter.startAlarmIfNeeded();
            // Clearing the flags after sending means the later ACTION_UP in endSosPress finds
            // sosPressed false and does not send a second time.
            sosPressed = false;
            pressStartTime = 0;
        }
    }

    private void showPermissionDisclaimer() {
        // No disclaimer is shown when the presenter allows setting an alarm.
        if (presenter.canSetAlarm())
            return;

        LocationPermissionDisclaimerFragment fragment = LocationPermissionDisclaimerFragment.newInstance();
        replaceWithFragment(fragment);
    }

    public void onLocationReceived(double lat, double lon) {
        LatLng position = new LatLng(lat, lon);

        // While an alarm has a stored location, live positions are ignored so the pin stays on the
        // alarm's location.
        if (presenter.hasAlarmId() && presenter.getAlarmLocation() != null)
            return;

        updateMarker(position);
    }

    private void initMap(final Bundle savedInstanceState) {
        mMapView.onCreate(savedInstanceState);
        // The map arrives asynchronously, and onMapReady only sets up styling. Markers wait for
        // onMapLoaded.
        mMapView.getMapAsync(this::onMapReady);
    }

    private void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // The loaded callback, not map readiness, is what enables marker updates through mapReady.
        map.setOnMapLoadedCallback(this::onMapLoaded);

        setMapType();
        configureMapUi();
        verifyMap();
    }

    private void onMapLoaded() {
        mapReady = true;
        updateSavedLocation();
        showFallbackLocation();
    }

    private void configureMapUi() {
        UiSettings settings = map.getUiSettings();
        settings.setMyLocationButtonEnabled(false);
        settings.setCompassEnabled(false);
        settings.setIndoorLevelPickerEnabled(false);
        settings.setMapToolbarEnabled(false);
        settings.setZoomControlsEnabled(false);
    }

    private void setMapType() {
        if (map == null)
            return;

        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    }

    private void verifyMap() {
        if (map == null)
            return;
    }

    private void updateSavedLocation() {
        if (!presenter.hasAlarmId())
            return;

        if (presenter.getAlarmLocation() == null)
            return;

        GeoLocationDto location = presenter.getAlarmLocation();

        LatLng position = new LatLng(location.latitude, location.longitude);
        // A stored alarm location takes precedence. showFallbackLocation and onLocationReceived
        // both step aside when it exists.
        updateMarker(position);
    }

    private void showFallbackLocation() {
        // Uses the presenter's last known position and does nothing when it has none.
        LatLng position = presenter.getLatLng();
        if (position == null)
            return;

        if (presenter.hasAlarmId() && presenter.getAlarmLocation() != null)
            return;

        updateMarker(position);
    }

    /**
     * Shared by the broadcast path and the lifecycle paths. Positions that arrive before the map
     * has loaded are dropped instead of queued.
     */
    private synchronized void updateMarker(LatLng position) {
        if (!mapReady || position == null)
            return;

        if (marker == null) {
            MarkerOptions options = new MarkerOptions();
            options.position(position);
            options.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_pin));
            // The anchor (0.5, 1.0) puts the bottom centre of the pin image on the position.
            options.anchor(0.5f, 1.0f);

            marker = map.addMarker(options);
        } else
            marker.setPosition(position);

        // Stopping the current animation first lets each new position restart a 500 ms camera move
        // at zoom 17, so rapid updates do not queue animations.
        map.stopAnimation();
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 17f), 500, null);
    }

    private void updatePermissionWarning() {
        boolean locationEnabled = presenter.hasLocationAccess();
        boolean geoEnabled = presenter.isLocationEnabled();
        // For example, with access granted but location services off, the warning shows the
        // geodata message. Without access it shows the location message, whichever state location
        // services are in.
        boolean showWarning = !locationEnabled || !geoEnabled;

        mPermissionWarning.setVisibility(showWarning ? View.VISIBLE : View.GONE);

        int messageId = R.string.ALERT_GEODATA_NOT_AVAILABLE_TITLE;
        if (!locationEnabled)
            messageId = R.string.ALERT_LOCATION_NOT_AVAILABLE_TITLE;

        mPermissionWarning.setText(getString(messageId));
    }

    private void updateViews() {
        boolean hasAlarm = presenter.hasAlarmId();
        // hasAlarm holds hasAlarmId(), and locationEnabled holds hasLocationAccess().
        boolean alarmActive = hasAlarm || presenter.isAlarmActive();
        boolean locationEnabled = presenter.hasLocationAccess();
        // Debt is ignored while an alarm exists, so an active alarm is never hidden behind the
        // debt notice.
        boolean hasDebt = !hasAlarm && presenter.isInDebt();
        boolean master = presenter.isMaster();
        boolean newAccount = presenter.isNewAccount();
        String comment = presenter.getAlarmComment();

        //Alarm container
        mSosContainer.setVisibility(!hasDebt && alarmActive && locationEnabled && !hasAlarm ? View.VISIBLE : View.GONE);
        mAlarmContainer.setVisibility(!hasDebt && alarmActive && locationEnabled && hasAlarm ? View.VISIBLE : View.GONE);
        mContainer.setBackgroundColor(getContext().getColor(R.color.main_bgr));

        mEmptyDebtContainer.setVisibility(hasDebt ? View.VISIBLE : View.GONE);
        mEmptyAlarmEnabledContainer.setVisibility(!hasDebt && !alarmActive ? View.VISIBLE : View.GONE);
        mEmptyPermissionContainer.setVisibility(!hasDebt && alarmActive && !locationEnabled ? View.VISIBLE : View.GONE);

        // The titles show getCashBalance() and the descriptions show getRecommendationTotal(). For an
        // amount of 150, the markup appends " 150&nbsp;" plus the currency string, so the number
        // and currency stay on one line.
        String debtSum = String.valueOf(presenter.getRecommendationTotal());
        String freeSum = String.valueOf(presenter.getCashBalance());
        String sum = getContext().getString(R.string.TEXT_UAH);
        Spanned needRechargeBalanceTitle = Html.fromHtml(getString(R.string.TEXT_DEBT_USER_NEED_RECHARGE_BALANCE_TITLE) + "<b><font color=#C92323> " + freeSum + "&nbsp;" + sum + "</font></b>");
        Spanned needRechargeBalanceDescription = Html.fromHtml(getString(R.string.TEXT_DEBT_USER_NEED_RECHARGE_BALANCE_DESC) + "<b><font color=#059848> " + debtSum + "&nbsp;" + sum + "</font></b>");

        if (newAccount) {
            mAccesibilityAlarmEnabledTitle.setText(getString(R.string.TEXT_NEW_USER_NEED_RECHARGE_BALANCE_TITLE));

            Spanned needRechargeBalanceFreeAlarmDescription = Html.fromHtml(getString(R.string.TEXT_NEW_USER_NEED_RECHARGE_BALANCE_DESC) + "<b><font color=#059848> " + debtSum + "&nbsp;" + sum + "</font></b>");
            mAccesibilityAlarmEnabledSubitle.setText(needRechargeBalanceFreeAlarmDescription);

            mAccesibilityAlarmEnabledTitle.setTextColor(getContext().getColor(R.color.black_100));
            mAccesibilityAlarmEnabledSubitle.setTextColor(getContext().getColor(R.color.black_100));
        } else {
            mAccesibilityAlarmEnabledTitle.setText(needRechargeBalanceTitle);
            mAccesibilityAlarmEnabledSubitle.setText(needRechargeBalanceDescription);

            mAccesibilityAlarmEnabledTitle.setTextColor(getContext().getColor(R.color.black_100));
            mAccesibilityAlarmEnabledSubitle.setTextColor(getContext().getColor(R.color.black_100));
        }

        mDebtTitle.setText(needRechargeBalanceTitle);
        mDebtTitle.setTextColor(getContext().getColor(R.color.black_100));
        mDebtSubitle.setText(needRechargeBalanceDescription);
        mDebtSubitle.setTextColor(getContext().getColor(R.color.black_100));

        // An empty or null comment shows the placeholder in grey instead of an empty field.
        if (comment != null && comment.length() > 0) {
            mCommentEditText.setText(comment);
            mCommentEditText.setTextColor(getContext().getColor(R.color.black_100));
        } else {
            mCommentEditText.setText(getString(R.string.TEXT_ALARM_COMMENT_PLACEHOLDER));
            mCommentEditText.setTextColor(getContext().getColor(R.color.grey_400));
        }

        // The menu and the two balance buttons are mutually exclusive on isMaster().
        mMenu.setVisibility(master ? View.GONE : View.VISIBLE);
        mDebtBalanceButton.setVisibility(master ? View.VISIBLE : View.GONE);
        mAccesibilityBalanceButton.setVisibility(master ? View.VISIBLE : View.GONE);

        // Re-places the pin and refreshes the warning so they match the state just drawn.
        updateSavedLocation();
        showFallbackLocation();
        updatePermissionWarning();
    }

    private void registerLocationReceiver() {
        try {
            if (getContext() == null)
                return;

            // Unregistering first keeps a second onViewCreated from leaving two receivers
            // registered.
            unregisterLocationReceiver();
            createLocationReceiver();

            IntentFilter filter = new IntentFilter();
            // This action string must match the case in onReceive. Otherwise broadcasts are
            // delivered but ignored.
            filter.addAction("com.sytalor.sosbutton.LocationReceived");

            if (locationReceiver != null)
                LocalBroadcastManager.getInstance(getContext()).registerReceiver(locationReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterLocationReceiver() {
        try {
            if (getContext() == null)
                return;

            if (locationReceiver != null) {
                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(locationReceiver);
                locationReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createLocationReceiver() {
        locationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // A null action becomes "" so the switch on strings cannot throw.
                    String action = intent.getAction() != null ? intent.getAction() : "";
                    switch (action) {
                        case "com.sytalor.sosbutton.LocationReceived":
                            // A missing extra defaults to 0, so a broadcast without coordinates
                            // moves the pin to latitude 0, longitude 0.
                            double lat = intent.getDoubleExtra("lat", 0);
                            double lon = intent.getDoubleExtra("lon", 0);

                            SosFragment.this.onLocationReceived(lat, lon);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Called from onLowMemory. It does nothing before the map exists.
     */
    private void clearMap() {
        if (map == null)
            return;

        map.clear();
        // The next update adds the marker again.
        marker = null;
    }
}
