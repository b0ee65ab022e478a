package com.sytalor.sosbutton.ui.auth;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sytalor.sosbutton.AppTest;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Screens driven as a user drives them (type, tap, answer the screens they open) against the
 * server stand-in.
 */
public abstract class ScreenTest extends AppTest {

    protected static final String PHONE = "380501234567";

    protected <A extends Activity> A open(Class<A> type, Intent intent) {
        A screen = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** Opens the screen another one started, with that screen's own intent. */
    protected Activity follow(Intent intent) throws Exception {
        return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** Waits for the screen the activity starts, and returns its intent (the latest one started). */
    protected Intent next(Activity screen) throws Exception {
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    protected String nextName(Activity screen) throws Exception {
        return next(screen).getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    /** The screen opened for a result closes; its result goes back to the caller. */
    protected void answer(Activity caller, Intent opened, Activity screen) {
        assertTrue(screen.isFinishing());
        shadowOf(caller).receiveResult(opened, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user grants what the screen asked for last, on the system's permission screen. */
    protected void grant(Activity screen) {
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        shadowOf(app).grantPermissions(asked);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[asked.length]));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap, once the screens' 300 ms double-tap guard (on the wall clock) has passed. */
    protected void tap(Activity screen, int id) throws Exception {
        tap(screen.getWindow().getDecorView(), id);
    }

    protected void tap(View screen, int id) throws Exception {
        Thread.sleep(310);
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the dialog shown last, or null. */
    protected String dialog() {
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        return shown == null ? null : String.valueOf(shadowOf(shown).getMessage());
    }

    protected String text(int resId) {
        return app.getString(resId);
    }


}
