/*
 * Checks that the app's foreground service follows the account's alarm. After raiseAlarm, the app
 * must have started ServiceManager and be vibrating; once the service runs, it must show an
 * ongoing notification that opens the splash screen. A later refresh while the system lists the
 * service as running must start nothing new. Closing the alarm on the server, followed by an
 * ALARM_OFF push, must stop the service. Other tests check that a real alarm after a finished demo
 * still starts the service, and that the boot receiver is enabled.
 */
package com.sytalor.sosbutton.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.core.SosRepository;
import com.sytalor.sosbutton.lifecycle.PresenterTest;
import com.sytalor.sosbutton.presentation.sos.SosLocationPresenter;
import com.sytalor.sosbutton.presentation.sos.SosDemoPresenter;
import com.sytalor.sosbutton.storage.prefs.ParentalControlPrefs;
import com.sytalor.sosbutton.ui.main.SplashActivity;

import java.time.Duration;
import java.util.Collections;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The foreground service and alarm timer while the account has an alarm; the boot receiver. */
public class ServiceManagerTest extends PresenterTest {

    private static final String PHONE = "+380501234567";

    @Test
    public void anAlarmRunsTheForegroundServiceUntilAPushSaysItEnded() throws Exception {
        SosRepository repo = raiseAlarm();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ServiceManager.class.getName(), started.getComponent().getClassName());
        assertTrue(shadowOf(app.getSystemService(android.os.Vibrator.class)).isVibrating());

        // Runs onCreate and onStartCommand with the intent the app sent, which is where the
        // service goes to the foreground.
        ServiceManager service = Robolectric.buildService(ServiceManager.class, started).create().startCommand(0, 1).get();
        Notification ongoing = shadowOf(service).getLastForegroundNotification();
        // The ongoing flag keeps the notification from being dismissed while the alarm lasts.
        assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(app.getString(R.string.SERVICE_TITLE), ongoing.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(SplashActivity.class.getName(), shadowOf(ongoing.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(shadowOf(ongoing.contentIntent).isImmutable()); // Android 12+ refuses one without mutability

        // the system lists the running service; a second refresh with the alarm starts nothing more
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, ServiceManager.class);
        // Listing the service as running lets the app see that it already exists.
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        await(repo.requestAccountFromApi());
        // No second start: the refresh must not start the service again while it runs.
        assertNull(shadowOf(app).getNextStartedService());

        // the response service closes the alarm and the server pushes that it is over
        String alarmId = repo.getAccount().getAlarmId();
        // The server address comes from the sosbutton.server system property, and the request
        // reuses the auth token the app stored at sign-in.
        Request close = new Request.Builder().url(System.getProperty("sosbutton.server") + "/alarm/" + alarmId + "/closed")
                .header("Authorization", new ParentalControlPrefs(app).getAuthToken()).patch(RequestBody.create(null, new byte[0])).build();
        assertEquals(200, new OkHttpClient().newCall(close).execute().code());
        Robolectric.buildService(FirebaseMessageService.class).create().get()
                .onMessageReceived(new RemoteMessage(Collections.singletonMap("loc-key", "NOTIFICATION_DEVICE_ALARM_OFF")));
        // The 100 ms looper advance lets the push's delayed work run before the stop is polled
        // for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent[] stopped = new Intent[1];
        // The one-element array carries the stopped intent out of the waitFor lambda.
        waitFor(() -> (stopped[0] = shadowOf(app).getNextStoppedService()) != null);
        assertEquals(ServiceManager.class.getName(), stopped[0].getComponent().getClassName());
    }

    @Test
    public void aRealAlarmAfterACompletedDemoStillStartsTheService() throws Exception {
        login(PHONE);
        // Runs the demo to completion first, so the account carries demo state when the real alarm
        // is raised.
        new SosDemoPresenter(repository()).enableDemo();
        new SosLocationPresenter(repository()).completeSosDemo();
        raiseAlarm();
        assertNotNull(shadowOf(app).getNextStartedService());
        // Stops the alarm timer that the alarm started.
        repository().stopAlarmTimer();
    }

    @Test
    public void theBootReceiverIsEnabledAtLaunch() {
        // Only app startup has run, with no sign-in, yet the receiver must already be enabled.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, ParentalBootCompleteReceiver.class)));
    }

    /** Signs in if needed, pays, raises an alarm and refreshes the account, as the SOS screen does. */
    private SosRepository raiseAlarm() throws Exception {
        // Signs in only when needed, so a test that already signed in keeps its session.
        if (!repository().isLoggedIn()) login(PHONE);
        // The server records a confirmed card payment for the account before the alarm is enabled.
        server.confirmCardPayment(PHONE, "4111111111111111", 200);
        await(repository().enableAlarm());
        // Only after this refresh does the app act on the alarm state.
        await(repository().requestAccountFromApi());
        return repository();
    }
}
