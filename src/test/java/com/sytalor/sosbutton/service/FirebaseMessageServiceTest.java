/*
 * Drives FirebaseMessageService through onMessageReceived with data maps built like Firebase
 * pushes: a 'loc-key' type and optional JSON 'loc-args'. The tests then check the effects:
 * notifications in the NotificationManager shadow, repository events, push tokens and diagnostics
 * stored by the server, and LocationManager listeners. Each push idles the main looper, so work
 * the service posts there runs before the assertions, and slower network effects are polled with
 * waitFor. The message-text test calls NotificationTexts directly, without the service or a
 * sign-in.
 */
package com.sytalor.sosbutton.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.lifecycle.PresenterTest;
import com.sytalor.sosbutton.ui.main.SplashActivity;
import com.sytalor.sosbutton.utils.NotificationTexts;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Push messages of each kind, delivered to the messaging service as Firebase delivers them. */
public class FirebaseMessageServiceTest extends PresenterTest {

    /**
     * The account's phone, used both to sign in and to read the server's snapshot of that account.
     */
    private static final String PHONE = "+380501234567";
    private FirebaseMessageService service;

    @Before
    public void createService() {
        // A new service for each test, created through Robolectric's lifecycle so onCreate runs
        // before any push.
        service = Robolectric.buildService(FirebaseMessageService.class).create().get();
    }

    @Test
    public void notificationPushesAreShownOpenTheAppAndRefreshTheAccount() throws Exception {
        login(PHONE);
        List<String> events = new ArrayList<>();
        // Records every repository event name, so the relayed payment event and the later refresh
        // can be checked.
        repository().getEvents().subscribe(events::add);
        push("NOTIFICATION_DEVICE_ALARM", "[\"Keys\"]");
        push("NOTIFICATION_RPF_INS_FNDS", "[\"4111\"]");
        // A ping carries no args and must post no notification.
        push("NOTIFICATION_USER_APP_PING", null);
        // An unknown key shows nothing either, which is why only two notifications are expected
        // from four pushes.
        push("NOTIFICATION_FROM_A_NEWER_SERVER", "[\"Keys\"]");

        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        List<String> texts = new ArrayList<>();
        for (Notification n : shown) {
            texts.add(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            Intent open = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
            assertTrue(shadowOf(n.contentIntent).isImmutable()); // Android 12+ refuses one without mutability
        }
        assertEquals(2, texts.size());
        assertTrue(Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS)
                .requestedPermissions).contains(Manifest.permission.POST_NOTIFICATIONS)); // else Android 13+ shows none
        assertTrue(texts.contains("Alarm raised by \"Keys\"."));
        assertTrue(texts.contains("Payment from card 4111 failed: not enough money."));
        assertTrue(events.contains("NOTIFICATION_RPF_INS_FNDS")); // payment events are relayed
        // the account is refreshed shortly after
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitFor(() -> events.contains("ACTION_REFRESH_ACCOUNT"));
    }

    @Test
    public void pushTokensAreRegisteredAndALogoutPushLogsOut() throws Exception {
        login(PHONE);
        repository().registerPushToken(); // as the home screen does
        // The token Firebase reports must be the one the repository sends to the server.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        waitFor(() -> pushTokens().contains(token));
        // A rotated token arriving through onNewToken must also reach the server while signed in.
        service.onNewToken("token-2");
        waitFor(() -> pushTokens().contains("token-2"));
        List<String> got = new ArrayList<>();
        // Records any 'expired_token_logout' broadcast sent through LocalBroadcastManager.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent.getAction());
            }
        }, new IntentFilter("expired_token_logout"));

        push("NOTIFICATION_LOGOUT", null);
        // The sign-out and the broadcast both happen asynchronously, so they are polled together.
        waitFor(() -> !repository().isLoggedIn() && !got.isEmpty());
        assertFalse(pushTokens().contains("token-2")); // the server had the logout
        // Logging out also drops the locally stored buttons.
        assertEquals(0, repository().getButtonsCount());
    }

    @Test
    public void getLocationStartsTrackingAndSystemLogUploadsTheReport() throws Exception {
        login(PHONE); // without location permission nothing is tracked yet
        LocationManager locations = app.getSystemService(LocationManager.class);
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // With the permissions now granted, a GETLOCATION push must register a GPS listener.
        push("NOTIFICATION_DEVICE_GETLOCATION", null);
        assertFalse(shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());

        push("NOTIFICATION_DEVICE_GETSYSTEMLOG", null);
        // A GETSYSTEMLOG push uploads one diagnostics report, which is polled for until the server
        // stores it.
        waitFor(() -> server.snapshot(PHONE).getAsJsonArray("diagnostics").size() == 1);
        String report = server.snapshot(PHONE).getAsJsonArray("diagnostics").get(0).getAsString();
        // The report must state the location permission and include the sign-up log entry; passing
        // it as the message prints the whole report on failure.
        assertTrue(report, report.contains("per_loc     = true") && report.contains(" | logSignUp"));
    }

    @Test
    public void notificationTextsQuoteOnlyDeviceNamesAndNormalizeStripsPlaceholders() throws Exception {
        // A device name and a number, reused as the args for every notification type.
        JSONArray args = new JSONArray("[\"Keys\",\"5\"]");
        // Reflects over every string resource named NOTIFICATION_*, so any such type that builds
        // to null fails, named in the assertion message.
        for (Field type : R.string.class.getFields()) {
            if (type.getName().startsWith("NOTIFICATION_")) {
                assertNotNull(type.getName(), NotificationTexts.buildNotificationMessage(app, type.getName(), args));
            }
        }
        assertEquals("Button \"Keys\" added.", NotificationTexts.buildNotificationMessage(app, "NOTIFICATION_NEW_DEVICE", args));
        // Null args leave the device-name slot empty with its quotes removed, which leaves two
        // spaces.
        assertEquals("Button  added.", NotificationTexts.buildNotificationMessage(app, "NOTIFICATION_NEW_DEVICE", null));
        // Arguments for non-device slots go in unquoted and in order: the first fills the amount,
        // the second the card.
        assertEquals("Paid Keys UAH from card 5.", NotificationTexts.buildNotificationMessage(app, "NOTIFICATION_ACCOUNT_PAY_CARD", args));
        // Unknown or null types give null rather than a message.
        assertNull(NotificationTexts.buildNotificationMessage(app, "NOTIFICATION_UNKNOWN", args));
        assertNull(NotificationTexts.buildNotificationMessage(app, null, args));
        // normalizeText trims, drops the '%@' placeholder with its quotes and turns '  alarm ON'
        // into sentence case 'Alarm on'.
        assertEquals("Alarm on", NotificationTexts.normalizeText("  alarm ON \"%@\""));
        // Typographic quotes around the placeholder go too, even with no space before the next
        // word.
        assertEquals("Button added", NotificationTexts.normalizeText("\u201e%@\u201dbutton ADDED"));
        // A placeholder alone leaves an empty string.
        assertEquals("", NotificationTexts.normalizeText("\"%@\""));
    }

    /**
     * Builds a data-only message as Firebase would: 'loc-key' names the type, and 'loc-args' holds
     * a JSON array string and is left out when null.
     */
    private void push(String key, String args) {
        Map<String, String> data = new HashMap<>();
        data.put("loc-key", key);
        if (args != null) data.put("loc-args", args);
        service.onMessageReceived(new RemoteMessage(data));
        // Runs the main-thread work the service posted, so notifications and listeners exist when
        // the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The account's push_tokens object from the server as JSON text, so token values can be
     * checked as substrings.
     */
    private String pushTokens() {
        return server.snapshot(PHONE).getAsJsonObject("push_tokens").toString();
    }
}
