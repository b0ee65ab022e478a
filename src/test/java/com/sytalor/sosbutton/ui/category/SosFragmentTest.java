/*
 * Robolectric tests of the SOS tab, driven through the main screen and checked against the test
 * server inherited from MainScreenTest. Each test signs in, opens the main screen and waits for
 * SosFragment on top. It then feeds touches, simulated location fixes, broadcasts and dialog
 * answers, and reads the results back from the server's snapshot of the PHONE account and from the
 * views. The touch, holdSos, map and app helpers hide the event, looper and JSON plumbing. Paying
 * 99 by card is what makes the SOS button appear, so the tests that press it pay first.
 */
package com.sytalor.sosbutton.ui.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.data.network.ParentalService;
import com.sytalor.sosbutton.storage.prefs.ParentalControlPrefs;
import com.sytalor.sosbutton.ui.auth.DemoSosLocationFragment;
import com.sytalor.sosbutton.ui.auth.LocationPermissionDisclaimerFragment;
import com.sytalor.sosbutton.ui.auth.LoginActivity;
import com.sytalor.sosbutton.ui.dialogs.EditCommentDialog;
import com.sytalor.sosbutton.ui.dialogs.MenuDialog;
import com.sytalor.sosbutton.ui.main.MainScreenTest;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;

public class SosFragmentTest extends MainScreenTest {

    /**
     * Sends one MotionEvent at (10, 10) to the SOS view, with down time and event time both set to
     * now; callers pass ACTION_DOWN or ACTION_UP.
     */
    private void touch(int action) {
        view(R.id.sos).dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0));
    }

    /** Holds the SOS button for two seconds. */
    private void holdSos() throws Exception {
        touch(MotionEvent.ACTION_DOWN);
        // The real sleep gives background threads wall-clock time, while idleFor moves the main
        // looper's clock on by two seconds and runs every callback that falls due in that span. A
        // callback posted with a delay of up to two seconds on the down event therefore runs
        // before the up event.
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        touch(MotionEvent.ACTION_UP);
    }

    private GoogleMap map() {
        // A one-element array because the lambda cannot assign a local; getMapAsync delivers the
        // map through the looper, so idle() must run before reading it, otherwise the result is
        // null.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) view(R.id.view_map)).getMapAsync(m -> map[0] = m);
        idle();
        return map[0];
    }

    private JsonObject app() {
        // The alarm state under account.app of the server snapshot: alarm_id, alarm_last_location
        // and alarm_last_comment are read from here.
        return server.snapshot(PHONE).getAsJsonObject("account").getAsJsonObject("app");
    }

    @Test
    public void heldSosRaisesAlarmWithLocationPinAndComment() throws Exception {
        signIn();
        // Without this payment the SOS container stays hidden, as
        // alarmNeedsATwoSecondHoldAndAPaidPeriod shows.
        server.confirmCardPayment(PHONE, "4111111111111111", 99);
        open();
        waitTop(SosFragment.class);
        waitFor(() -> view(R.id.sos_container).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(R.id.menu).getVisibility()); // the main phone has the menu tab
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider must be enabled, or the simulated fix below is not reported to
        // listeners.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(50.45);
        fix.setLongitude(30.52);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);
        // The fix reaches the server as its first stored location before the map shows a pin for
        // it.
        waitFor(() -> server.snapshot(PHONE).getAsJsonArray("locations").size() == 1);
        waitFor(() -> !map().getMarkers().isEmpty());
        assertEquals(new LatLng(50.45, 30.52), map().getMarkers().get(0).getPosition());
        main.onLowMemory(); // the map is emptied, and the next fix is pinned again
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.sytalor.sosbutton.LocationReceived")
                .putExtra("lat", 50.45).putExtra("lon", 30.52));
        waitFor(() -> map().getMarkers().size() == 1);

        holdSos();
        // alarm_id turns from JSON null to a value once the server has accepted the alarm raised
        // by the hold.
        waitFor(() -> !app().get("alarm_id").isJsonNull());
        waitFor(() -> view(R.id.alarm_container).getVisibility() == View.VISIBLE);
        // the alarm gets the phone's location
        waitFor(() -> app().get("alarm_last_location").isJsonObject());
        assertEquals(50.45, app().getAsJsonObject("alarm_last_location").get("lat").getAsDouble(), 1e-9);
        JsonArray sent = server.snapshot(PHONE).getAsJsonArray("locations");
        // The server stores seconds, so the fix time in milliseconds is divided by 1000 (123456789
        // ms becomes 123456 s) and allowed to differ by up to 60 s.
        assertEquals(fix.getTime() / 1000, sent.get(sent.size() - 1).getAsJsonObject().get("time").getAsLong(), 60); // in seconds

        click(R.id.info_layout);
        EditCommentDialog comment = (EditCommentDialog) main.getSupportFragmentManager().findFragmentByTag("EditCommentDialog");
        ((TextView) comment.getView().findViewById(R.id.info)).setText("Second floor");
        click(comment.getView().findViewById(R.id.send_comment));
        // Sending the comment ends in a confirmation dialog, and the info field shows the comment
        // only after that dialog is answered.
        waitFor(() -> dialog() != null && dialog().isShowing());
        assertEquals("Second floor", app().get("alarm_last_comment").getAsString());
        assertEquals("Comment sent.", shadowOf(dialog()).getMessage().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> text(R.id.info).equals("Second floor"));
        // during the alarm the pin stays on the alarm's location
        fix.setLatitude(50.46);
        shadowOf(locations).simulateLocation(fix);
        // The moved fix is still uploaded and becomes the third stored location, yet the pin stays
        // at latitude 50.45.
        waitFor(() -> server.snapshot(PHONE).getAsJsonArray("locations").size() == 3);
        assertEquals(new LatLng(50.45, 30.52), map().getMarkers().get(0).getPosition());

        click(R.id.clarify_location);
        waitTop(DemoSosLocationFragment.class);
        // The point clicked on the map in DemoSosLocationFragment is what Next sends, so the
        // alarm's last location changes to latitude 50.44.
        map().performClick(new LatLng(50.44, 30.51));
        click(R.id.next);
        waitFor(() -> shadowOf(dialog()).getMessage().toString().equals("Location sent."));
        assertEquals(50.44, app().getAsJsonObject("alarm_last_location").get("lat").getAsDouble(), 1e-9);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitTop(SosFragment.class);

        click(R.id.call);
        // getNextStartedActivity removes the intent it returns, so each check sees only the
        // activity started by the button just clicked.
        assertEquals("tel:0440000000", shadowOf(main).getNextStartedActivity().getDataString());
        click(R.id.whatsapp);
        assertEquals("whatsapp://send?phone=+380000000000", shadowOf(main).getNextStartedActivity().getDataString());
        click(R.id.telegram);
        assertEquals("tg://resolve?domain=helpdesk_example", shadowOf(main).getNextStartedActivity().getDataString());
        click(R.id.viber);
        assertEquals("viber://chat/?number=%2B380000000000", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void alarmNeedsATwoSecondHoldAndAPaidPeriod() throws Exception {
        signIn();
        open();
        waitTop(SosFragment.class);
        // a new account: alarms are off until the balance is topped up
        waitFor(() -> view(R.id.empty_alarm_enabled).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(R.id.sos_container).getVisibility());
        assertTrue(text(R.id.accesibility_alarm_enabled_subtitle).contains("99.0"));

        server.confirmCardPayment(PHONE, "4111111111111111", 99);
        // Leaving the tab and coming back reloads the SOS screen, so it picks up the payment made
        // on the server.
        tab(R.id.tab_other);
        tab(R.id.tab_sos);
        waitTop(SosFragment.class);
        waitFor(() -> view(R.id.sos_container).getVisibility() == View.VISIBLE);
        // A press released at once: even after two seconds of looper time and a short real wait,
        // no alarm_id appears.
        touch(MotionEvent.ACTION_DOWN);
        touch(MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(500);
        idle();
        assertTrue(app().get("alarm_id").isJsonNull());
        // without location permission: the no-location panel, with the permission step above it
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        tab(R.id.tab_other);
        tab(R.id.tab_sos);
        waitTop(LocationPermissionDisclaimerFragment.class);
        // The disclaimer is shown over the SOS screen, which stays the first fragment, so its own
        // views can still be checked.
        SosFragment sos = (SosFragment) main.getSupportFragmentManager().getFragments().get(0);
        waitFor(() -> sos.getView().findViewById(R.id.empty_permission).getVisibility() == View.VISIBLE);
        // Fine location is granted again so the hold further down can send the alarm.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        // the paid period ends unpaid (the tokens are refreshed on the way): the server refuses the
        // alarm (error 35) with the sum due
        String token = new ParentalControlPrefs(app).getAuthToken();
        // Two hours on the server clock, after which leaving the tab refreshes the tokens; the
        // wait ends when the stored token differs from the one saved above.
        server.advanceTime(2 * 3600 * 1000L);
        tab(R.id.tab_other);
        waitFor(() -> !token.equals(new ParentalControlPrefs(app).getAuthToken()));
        tab(R.id.tab_sos);
        waitTop(SosFragment.class);
        // The field is static, so it is set with a null target once setAccessible has lifted the
        // private access.
        Field refreshed = ParentalService.ServiceFactory.class.getDeclaredField("lastRefreshMillis");
        refreshed.setAccessible(true);
        refreshed.set(null, 0L); // a minute on: the next refusal refreshes the tokens again
        // 719 hours here plus the 2 hours above make 721 hours, one hour past 30 days, so the paid
        // period has ended unpaid.
        server.advanceTime((30 * 24 - 1) * 3600 * 1000L);
        holdSos();
        waitFor(() -> dialog() != null && dialog().isShowing());
        String refusal = shadowOf(dialog()).getMessage().toString();
        // Compared in lower case by prefix only, with the full message passed so a failure prints
        // it.
        assertTrue(refusal, refusal.toLowerCase().startsWith("top up your balance first. still to pay: 99.0"));
        answer(DialogInterface.BUTTON_POSITIVE);
        tab(R.id.tab_other);
        tab(R.id.tab_sos);
        waitTop(SosFragment.class);
        // After the refusal, reopening the tab swaps the button for the debt panel, whose button
        // leads to payment.
        waitFor(() -> view(R.id.empty_debt).getVisibility() == View.VISIBLE);
        assertTrue(text(R.id.debt_title).startsWith("Your balance is 0.0"));
        assertEquals(View.GONE, view(R.id.sos_container).getVisibility());
        click(R.id.debt_button);
        waitTop(PaymentModeFragment.class);
    }

    @Test
    public void linkedPhoneMenuOpensTheMainButtonAndLogsOut() throws Exception {
        signIn();
        // A virtual button is registered and made the main one, then a link code signs the app in
        // again as a linked phone of that account.
        int grandma = await(repository().registerButton("Grandma", null, null, null, "virtual")).payload.getId();
        await(repository().setMainButton(grandma));
        String code = await(repository().requestLinkCode()).code;
        // toSingleDefault turns the logout Completable into a Single so that await can wait on it.
        await(repository().logout().toSingleDefault(true));
        await(repository().loginFromCode(code));
        open();
        waitTop(SosFragment.class);
        // Unlike the main phone in the first test, a linked phone shows the menu button.
        waitFor(() -> view(R.id.menu).getVisibility() == View.VISIBLE);
        click(R.id.menu);
        click(((MenuDialog) main.getSupportFragmentManager().findFragmentByTag("MenuDialog")).getView().findViewById(R.id.edit));
        waitTop(ButtonsDetailsFragment.class);
        // Edit in the menu opens the details of the main button, named Grandma.
        waitFor(() -> text(R.id.name).equals("Grandma"));
        click(R.id.back);
        waitTop(SosFragment.class);
        click(R.id.menu);
        click(((MenuDialog) main.getSupportFragmentManager().findFragmentByTag("MenuDialog")).getView().findViewById(R.id.logout));
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(main::isFinishing);
        // Confirming logout finishes the main activity and starts LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
