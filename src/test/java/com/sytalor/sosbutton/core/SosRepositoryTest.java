package com.sytalor.sosbutton.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.model.LatLng;
import com.sytalor.sosbutton.AppTest;
import com.sytalor.sosbutton.data.migration.RealmDataStore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sytalor.sosbutton.data.model.Device;
import com.sytalor.sosbutton.data.model.DeviceCounters;
import com.sytalor.sosbutton.data.model.TransactionEntity;
import com.sytalor.sosbutton.data.model.PaymentCardInfo;
import com.sytalor.sosbutton.response.ApiResponse;
import com.sytalor.sosbutton.response.CachedEvent;
import com.sytalor.sosbutton.storage.prefs.ParentalControlPrefs;

import io.reactivex.Single;
import io.realm.Realm;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import retrofit2.HttpException;

/** The repository's server jobs, called as the app calls them, against the server stand-in. */
public class SosRepositoryTest extends AppTest {

    private static final String PHONE = "+380501234567";

    @Test
    public void phoneLoginStoresSessionThenButtonsAreCreatedEditedAndRemoved() throws Exception {
        SosRepository repo = repository();
        await(repo.generateCode(PHONE));
        String code = server.lastCode(PHONE);
        // Picks a code that surely differs from the real one. A wrong code must fail with
        // error_code 1 and leave the app signed out.
        assertEquals(1, errorCode(repo.sendCodeCheckRequest(code.equals("000000") ? "111111" : "000000", PHONE)));
        assertFalse(repo.isLoggedIn());
        await(repo.sendCodeCheckRequest(code, PHONE));
        // After a successful check, the stored token carries the "Bearer " prefix.
        assertTrue(prefs().getAuthToken().startsWith("Bearer "));
        assertEquals(PHONE, repo.getAccount().phone);
        // An account signed in by phone code is the master account; one signed in by link code is
        // not, as the logout test shows.
        assertTrue(repo.getAccount().isMaster());

        // The result's payload holds the new button's server id, which the later calls use.
        int keys = await(repo.registerButton("Keys", "356938035643809", null, null, "physical")).payload.getId();
        int phone = await(repo.registerButton("Me", null, null, null, "virtual")).payload.getId();
        assertEquals(2, repo.getButtonsCount());
        await(repo.editButton(keys, "Car keys", "356938035643809", null, "glovebox", "physical"));
        assertEquals("glovebox", repo.getButton(keys).additionalInfo);
        await(repo.setMainButton(keys));
        await(repo.requestAccountFromApi());
        // isCurrentDevice reflects setMainButton only after the account is fetched again from the
        // API.
        assertTrue(repo.getButton(keys).isCurrentDevice);

        File photo = new File(app.getCacheDir(), "avatar.jpg");
        // The bytes begin with the JPEG start marker FF D8, so the upload is seen as a JPEG.
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        await(repo.submitMedia(photo.getPath(), keys));
        await(repo.loadButtons());
        // After loadButtons, the photo URL is built from the server base URL in the
        // sosbutton.server system property plus a /photos/ path.
        assertTrue(repo.getButton(keys).photoUrl.startsWith(System.getProperty("sosbutton.server") + "/photos/"));

        await(repo.removeButton(phone));
        assertNull(repo.getButton(phone));
        // The server side keeps only the physical button once the virtual one is removed.
        assertEquals(1, server.snapshot(PHONE).getAsJsonArray("devices").size());

        // a button's phone: an SMS code to it, then the code
        await(repo.changeButtonPhone("+380671112233", -1));
        await(repo.changeButtonPhoneV2(server.lastCode("+380671112233"), "+380671112233", -1));
        assertTrue(server.snapshot(PHONE).get("verified_phones").toString().contains("+380671112233"));
    }

    @Test
    public void logoutClearsDataAndALinkCodeSignsInAgain() throws Exception {
        SosRepository repo = login();
        await(repo.registerButton("Keys", "356938035643809", null, null, "physical"));
        // submitPush completes with no value, so toSingleDefault turns it into a Single that await
        // can wait on.
        await(repo.submitPush("push-1").toSingleDefault(true));
        // The server stores push tokens keyed by this installation's device id.
        assertEquals("push-1", server.snapshot(PHONE).getAsJsonObject("push_tokens").get(prefs().getDeviceId()).getAsString());
        assertEquals("push-1", repo.getPushToken());
        // The link code is taken while still signed in, so it can sign the same account in again
        // after logout.
        String code = await(repo.requestLinkCode()).code;

        // The receiver is registered before logout so that the RefreshDevice broadcast cannot be
        // missed.
        List<String> cleared = listen("com.sytalor.sosbutton.RefreshDevice");
        await(repo.logout().toSingleDefault(true));
        waitFor(() -> !cleared.isEmpty()); // sent once the data is cleared
        assertFalse(repo.isLoggedIn());
        assertEquals(0, repo.getButtonsCount());
        assertEquals("", prefs().getAuthToken());
        // Logout also clears this device's push token on the server, leaving JSON null under its
        // id.
        assertTrue(server.snapshot(PHONE).getAsJsonObject("push_tokens").get(prefs().getDeviceId()).isJsonNull());

        // A link-code login brings back the same account and its buttons, but not as master.
        await(repo.loginFromCode(code));
        assertEquals(PHONE, repo.getAccount().phone);
        assertFalse(repo.getAccount().isMaster());
        assertEquals("Keys", repo.getButtonsList().get(0).name);
    }

    @Test
    public void alarmNeedsAPaidTariffThenTakesCommentAndLocations() throws Exception {
        SosRepository repo = login();
        await(repo.enableDemoAlarm());
        await(repo.requestAccountFromApi());
        assertTrue(repo.getAccount().hasDemoAlarmAt());
        assertTrue(repo.isDemoTutorialShown()); // a demo alarm on the account marks the demo done

        // With no paid tariff the alarm is refused with error_code 35, and the reply includes a
        // balance of 99.
        ApiResponse refused = await(repo.enableAlarm());
        assertEquals(35, refused.errorCode);
        assertEquals(99, refused.balance, 0.01);
        // A pay code the server does not know fails with error_code 25.
        assertEquals(25, errorCode(repo.submitPayCode("1234-5678")));

        // A 200 card payment funds the account, so the second enableAlarm succeeds.
        assertTrue(server.confirmCardPayment(PHONE, "4111111111111111", 200));
        assertTrue(await(repo.enableAlarm()).success);
        await(repo.requestAccountFromApi());
        String alarmId = repo.getAccount().getAlarmId();
        assertNotNull(alarmId);
        await(repo.sendAlarmData(new LatLng(50.45, 30.52), "Gate 3", alarmId, null));
        Location location = new Location("gps");
        location.setLatitude(50.46);
        location.setLongitude(30.53);
        // The uploaded location replaces the one sent with the comment, so the alarm location
        // afterwards is 50.46.
        await(repo.uploadLocation(location));
        await(repo.requestAccountFromApi());
        assertEquals("Gate 3", repo.getAccount().getAlarmComment());
        assertEquals(50.46, repo.getAccount().getAlarmLocation().latitude, 1e-6);
        assertEquals(1, server.snapshot(PHONE).getAsJsonArray("locations").size());
        // Stops the repository's alarm timer so it does not keep running after the test.
        repo.stopAlarmTimer();
    }

    @Test
    public void tariffCardsAndHistoryAreFetchedAndKeptOnce() throws Exception {
        SosRepository repo = login();
        await(repo.getPaymentSettings());
        // Fetching the settings twice must still leave a single DeviceCounters row.
        await(repo.getPaymentSettings());
        assertEquals(3, repo.requestSummary().liteAlarm); // lite alarms
        assertEquals(199, repo.requestSummary().liteCost); // lite price
        try (Realm realm = Realm.getDefaultInstance()) {
            assertEquals(1, realm.where(DeviceCounters.class).count());
        }
        assertTrue(await(repo.requestPlan()).htmlContent.contains("99.00 UAH"));

        server.confirmCardPayment(PHONE, "4111111111111111", 120);
        // Two payments with different card numbers give two saved cards.
        server.confirmCardPayment(PHONE, "5500000000000004", 10);
        await(repo.getSavedCardsFromApi());
        List<PaymentCardInfo> cards = repo.requestCards();
        assertEquals(2, cards.size());
        await(repo.setDefaultPaymentCard(cards.get(1).cardId));
        assertTrue(repo.requestCards().get(1).isDefault);
        await(repo.deletePaymentCard(cards.get(0).cardId));
        assertEquals(1, repo.requestCards().size());
        await(repo.linkPaymentAgreement());
        // Cancelling the subscription removes the remaining card, so the card list ends empty.
        await(repo.cancelSubscriptionFromApi());
        assertEquals(0, repo.requestCards().size());

        await(repo.setPaymentMode("full"));
        await(repo.requestAccountFromApi());
        // A mode change shows up as nextMode, not as the current mode.
        assertEquals("full", repo.getAccount().nextMode);

        await(repo.loadPaymentHistory());
        await(repo.loadPaymentHistory());
        assertEquals(1, repo.requestPaymentHistory().size()); // the charge (top-ups show no parts), no duplicates
    }

    @Test
    public void notificationsAreCountedListedAndRead() throws Exception {
        SosRepository repo = login();
        server.addNotification(PHONE, "NOTIFICATION_ACCOUNT_LICENSE_WAS_PAID", null);
        server.addNotification(PHONE, "NOTIFICATION_NEW_DEVICE", null);
        await(repo.requestNotificationCount());
        assertEquals(2, prefs().getNotificationsCount());
        await(repo.loadEvents());
        await(repo.loadEvents());
        assertEquals(2, repo.requestNotifications().size());
        // Notifications are listed newest first, so the second one added comes first.
        assertEquals("NOTIFICATION_NEW_DEVICE", repo.requestNotifications().get(0).type);
        await(repo.setNotificationsViewed());
        await(repo.requestNotificationCount());
        assertEquals(0, prefs().getNotificationsCount());
    }

    @Test
    public void diagnosticsUploadSendsTheEventLogAndDeletesWhatWasSent() throws Exception {
        SosRepository repo = login();
        // Event time 500 is stored and uploaded first. The second upload, at index 1 of the
        // server's diagnostics list, must then contain the time-1000 event.
        new RealmDataStore().saveEvent(event(500, "older event"));
        await(repo.prepareDiagnostics());
        new RealmDataStore().saveEvent(event(1000, "old event"));
        await(repo.prepareDiagnostics()); // what it sends is from before today
        String report = server.snapshot(PHONE).getAsJsonArray("diagnostics").get(1).getAsString();
        assertTrue(report.contains("1000 | old event"));
        assertTrue(report.contains("is_auth     = true"));
        try (Realm realm = Realm.getDefaultInstance()) {
            // No event still in Realm may appear in the report, which shows that the events sent
            // were deleted.
            for (CachedEvent e : new RealmDataStore().findEvents(realm)) assertFalse(report.contains(e.eventTime + " | " + e.eventData));
        }
        // The upload time is stored in seconds and must be within 60 seconds of now.
        assertEquals(System.currentTimeMillis() / 1000, prefs().getDiagnosticUploadTime(), 60); // sent now, so not due again today
    }

    @Test
    public void buttonsAndHistoryRowsAreStoredWhateverTheirDetailsHold() throws Exception {
        Gson gson = new Gson();
        RealmDataStore store = new RealmDataStore();
        // The phone_technical_data array is kept as its JSON text in the note, and a device
        // without it is still stored.
        store.saveDevices(gson.fromJson("[{\"id\":1,\"name\":\"Keys\",\"phone_technical_data\":[\"a\",\"b\"]},{\"id\":2,\"name\":\"Me\"}]",
                new TypeToken<List<Device>>() {}.getType()));
        // A payload with a null account is stored, and so is a row with no payload at all.
        store.savePaymentHistory(gson.fromJson("[{\"id\":1,\"payload\":{\"account\":null,\"devices\":[49,49]}},{\"id\":2}]",
                new TypeToken<List<TransactionEntity>>() {}.getType()));
        try (Realm realm = Realm.getDefaultInstance()) {
            assertEquals(2, realm.where(Device.class).count());
            assertEquals("[\"a\",\"b\"]", realm.where(Device.class).equalTo("recordId", 1).findFirst().getNote());
            assertEquals(2, realm.where(TransactionEntity.class).count());
        }
    }

    @Test
    public void anExpiredAccessTokenIsRefreshedOnce() throws Exception {
        SosRepository repo = login();
        String token = prefs().getAuthToken();
        // Moving the server clock 61 minutes ahead expires the access token issued at login.
        server.advanceTime(61 * 60000L);
        assertTrue(await(repo.requestAccountFromApi()).success);
        String refreshed = prefs().getAuthToken();
        assertNotEquals(token, refreshed);
        // The next call uses the refreshed token as is, with no further refresh.
        await(repo.loadButtons());
        assertEquals(refreshed, prefs().getAuthToken());
    }

    @Test
    public void aRefusedRefreshBroadcastsTheLogout() throws Exception {
        SosRepository repo = login();
        List<String> got = listen("expired_token_logout");
        // After 31 days even the refresh token is refused.
        server.advanceTime(31L * 24 * 3600000L);
        // The refused refresh gives a body with no error_code, hence 0. The repository then sends
        // the expired_token_logout broadcast.
        assertEquals(0, errorCode(repo.requestAccountFromApi()));
        waitFor(() -> !got.isEmpty());
    }

    // ---- helpers ----

    private SosRepository login() throws Exception {
        // Uses the base class's login for the shared phone, then returns the repository built for
        // that session.
        login(PHONE);
        return repository();
    }

    private List<String> listen(String action) {
        List<String> got = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the action name is recorded; the list is filled on the thread that delivers
                // the broadcast.
                got.add(intent.getAction());
            }
        }, new IntentFilter(action));
        return got;
    }

    /**
     * A new prefs object each time, so every read sees the values stored at that moment.
     */
    private ParentalControlPrefs prefs() {
        return new ParentalControlPrefs(app);
    }

    private static CachedEvent event(int time, String data) {
        CachedEvent e = new CachedEvent();
        // Both the id and the data are set from the text, so each event is unique by its text.
        e.eventTime = time;
        e.eventId = data;
        e.eventData = data;
        return e;
    }

    /** The error_code of a failed call's body (0 when the body has none). */
    private int errorCode(Single<?> single) throws Exception {
        Object answer = outcome(single);
        assertTrue("expected an HTTP error, got " + answer, answer instanceof HttpException);
        // Reads the server's JSON error body from the HTTP response.
        JSONObject body = new JSONObject(((HttpException) answer).response().errorBody().string());
        // optInt returns 0 when the body has no error_code.
        return body.optInt("error_code");
    }

    /** The answer or the error of a call, as the app subscribes to it. */
    private Object outcome(Single<?> single) throws Exception {
        Object[] out = new Object[1];
        // Success and error both land in the same slot, so the caller can tell them apart by type.
        single.subscribe(v -> out[0] = v, e -> out[0] = e);
        // Blocks until the Single has answered either way.
        waitFor(() -> out[0] != null);
        return out[0];
    }
}
