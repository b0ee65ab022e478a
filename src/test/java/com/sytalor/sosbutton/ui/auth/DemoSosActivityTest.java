/*
 * Drives the demo SOS screen through touch events, Robolectric's main-looper clock and the wall
 * clock. openDemo sets up a virtual main button before opening the screen, and top takes the last
 * fragment added. prompt finds a visible TapTargetView in the decor view, and tapOver sends a tap
 * through the window so that whatever lies on top gets it. One test holds SOS, grants location
 * through the disclaimer and sets a place on the map. The other, with location already granted,
 * lets the timed prompts move the demo forward.
 */
package com.sytalor.sosbutton.ui.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import androidx.fragment.app.Fragment;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.base.BaseActivity;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The demo SOS: hold SOS 2 s, the demo alarm, location permissions, a place on the map, done. */
public class DemoSosActivityTest extends ScreenTest {

    private BaseActivity openDemo() throws Exception {
        login(PHONE);
        // A registered button set as main, then refreshed, is the state the splash presenter
        // routes to the demo with.
        int id = await(repository().registerButton("Me", null, PHONE, null, "virtual")).payload.getId();
        await(repository().setMainButton(id));
        await(repository().requestAccountFromApi());
        return open(DemoSosActivity.class, DemoSosActivity.createIntent(app));
    }

    private static Fragment top(BaseActivity screen) {
        List<Fragment> shown = screen.getSupportFragmentManager().getFragments();
        // The most recently added fragment is taken as the one on screen.
        return shown.get(shown.size() - 1);
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // Sent straight to the view at (1, 1), ignoring anything drawn over it.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    /** A finger's tap where the view is, given to the window: only the screen on top may take it. */
    private static void tapOver(BaseActivity screen, View view) throws Exception {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        Thread.sleep(310);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            // The view's center in window coordinates, so the touch reaches whatever the window
            // places there.
            screen.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                    at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void ok() {
        // Confirms the latest dialog with its positive button and runs the work that posts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The tutorial prompt on screen, or null. */
    private static TapTargetView prompt(BaseActivity screen) {
        ViewGroup decor = (ViewGroup) screen.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            // Only a shown TapTargetView counts; with none, the result is null.
            if (decor.getChildAt(i) instanceof TapTargetView && decor.getChildAt(i).isShown()) return (TapTargetView) decor.getChildAt(i);
        }
        return null;
    }

    @Test
    public void holdingSosStartsTheDemoAlarmThenAPlaceOnTheMapFinishesIt() throws Exception {
        BaseActivity screen = openDemo();
        View sos = screen.findViewById(R.id.sos);
        touch(sos, MotionEvent.ACTION_DOWN);
        // A short press and release must not start the alarm: 3 s later the SOS view is still
        // visible.
        touch(sos, MotionEvent.ACTION_UP);
        idleFor(3000);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sos_container).getVisibility());
        touch(sos, MotionEvent.ACTION_DOWN);
        Thread.sleep(2000); // the hold is timed on the wall clock, checked by a 2 s timer
        idleFor(2000);
        touch(sos, MotionEvent.ACTION_UP);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.alarm_container).getVisibility());
        // The server then records when the demo alarm started.
        waitFor(() -> !server.snapshot(PHONE).getAsJsonObject("account").getAsJsonObject("app").get("demo_alarm_at").isJsonNull());

        // clarify the location: without location permission the disclaimer asks for it first
        tap(screen, R.id.clarify_location);
        // The disclaimer fragment is now on top.
        assertTrue(top(screen) instanceof LocationPermissionDisclaimerFragment);
        tapOver(screen, screen.findViewById(R.id.clarify_location)); // the steps below can't be reached
        assertEquals(3, screen.getSupportFragmentManager().getFragments().size()); // mode, location, disclaimer
        screen.onBackPressed(); // not before the user has read it
        assertTrue(top(screen) instanceof LocationPermissionDisclaimerFragment);
        tap(top(screen).getView(), R.id.next);
        // Each ok confirms an explanation dialog, and the grant after it answers the permission
        // request it leads to.
        ok();
        grant(screen);
        ok(); // the background location follows
        grant(screen);
        View location = top(screen).getView();
        assertTrue(top(screen) instanceof DemoSosLocationFragment);

        GoogleMap[] map = new GoogleMap[1];
        ((MapView) location.findViewById(R.id.view_map)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        AutoCompleteTextView search = location.findViewById(R.id.search);
        search.setText("Lviv");
        // Typing a place fills the suggestions, and the first one is chosen as if tapped.
        waitFor(() -> search.getAdapter().getCount() > 0);
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        waitFor(() -> !map[0].getMarkers().isEmpty());
        // The marker sits on the chosen place, then moves to where the map is tapped.
        assertEquals(new LatLng(49.8397, 24.0297), map[0].getMarkers().get(0).getPosition());
        map[0].performClick(new LatLng(50.45, 30.52));
        assertEquals(new LatLng(50.45, 30.52), map[0].getMarkers().get(0).getPosition());

        tap(location, R.id.next);
        // Leaving the location step marks the demo tutorial shown and turns the demo alarm off.
        assertTrue(repository().isDemoTutorialShown());
        assertFalse(repository().isDemoAlarm());
        assertTrue(top(screen) instanceof DemoSosCompleteFragment); // the last step, then the main screen
        assertFalse(screen.isFinishing());
        tap(top(screen).getView(), R.id.next);
        assertEquals("MainActivity", nextName(screen));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withLocationThePromptsLeadIntoTheDemoAlarmWhenSosIsNotHeld() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        BaseActivity screen = openDemo();
        idleFor(1000);
        // The first prompt is up within 1 s of opening.
        prompt(screen).performClick(); // the SOS button's prompt, tapped away
        idleFor(1000);
        assertNull(prompt(screen));
        // Dismissing the SOS prompt sets the cached demo-alarm flag.
        assertTrue(repository().getButtonCache().sosDemoAlarm);
        // After 20 s a prompt is back while SOS still shows; 20 s later the alarm view is up
        // without SOS ever being held.
        idleFor(20000);
        assertNotNull(prompt(screen));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sos_container).getVisibility());
        idleFor(20000);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.alarm_container).getVisibility());
        for (int step = 1; step <= 4; step++) { // alarm, map, clarify and comment prompts
            idleFor(1000);
            prompt(screen).performClick();
        }
        // After the four prompts, 21 s brings another prompt, and 20 s more reaches the location
        // step.
        idleFor(21000);
        assertNotNull(prompt(screen));
        idleFor(20000);
        assertTrue(top(screen) instanceof DemoSosLocationFragment);
    }
}
