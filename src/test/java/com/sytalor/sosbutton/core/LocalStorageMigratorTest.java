/*
 * Checks the first start after an upgrade and a failed Realm migration. The first test writes
 * legacy rows straight into the catalystLocalStorage table before any repository exists. It then
 * builds the repository, which runs the migrator, and reads the account, tokens, tariff table and
 * tutorial flags back through the repository and ParentalControlPrefs. The second test builds a
 * version-21 Realm that already holds an Account class. It then runs AppRealmMigration from 21 to
 * 22 by hand and expects an IllegalStateException.
 */
package com.sytalor.sosbutton.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.sytalor.sosbutton.AppTest;
import com.sytalor.sosbutton.data.migration.AppRealmMigration;
import com.sytalor.sosbutton.data.model.AccountSummary;
import com.sytalor.sosbutton.data.model.SosConfig;
import com.sytalor.sosbutton.storage.prefs.ParentalControlPrefs;

import io.realm.DynamicRealm;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import org.junit.Test;

/** First start: an old RKStorage key/value store is moved into Realm and prefs. */
public class LocalStorageMigratorTest extends AppTest {

    @Test
    public void theFirstStartMovesTheLegacyStoreIntoRealmAndPrefs() {
        // The rows must be in the SQLite store before repository() is first called, because the
        // migrator reads them only at that point.
        SQLiteDatabase db = RkStorageHelper.getInstance(app).getDatabase();
        // mode "lite" with next_mode "full" is what makes isModeChanging true. alarm_enabled is an
        // object whose status field carries the flag, and app.main_device_id is read as the main
        // device id "5".
        put(db, "user", "{\"id\":7,\"phone\":\"+380501234567\",\"mode\":\"lite\",\"next_mode\":\"full\","
                + "\"status\":\"active\",\"cash_balance\":12.5,\"security_departures_count\":2,"
                + "\"payed_devices_count\":1,\"currency\":\"UAH\",\"alarm_enabled\":{\"status\":false},\"master\":false,"
                + "\"app\":{\"id\":3,\"user_id\":7,\"device_identifier\":\"legacy-device\",\"main_device_id\":\"5\"}}");
        // The stored access token has no "Bearer " prefix; the assertion below shows that the
        // migration adds it.
        put(db, "tokens", "{\"access_token\":\"old-access\",\"access_token_expires_at\":\"2030-01-01 00:00:00\","
                + "\"refresh_token\":\"old-refresh\"}");
        // The prices hold only a lite entry, so the full price must fall back to a default, which
        // the assertions expect to be 799.
        put(db, "paymentSettings", "{\"modes\":{\"free\":{\"alarms_count\":1,\"devices_count\":1},"
                + "\"lite\":{\"alarms_count\":3,\"devices_count\":2},\"full\":{\"alarms_count\":10,\"devices_count\":5}},"
                + "\"prices\":{\"lite\":{\"account\":{\"1_month\":{\"UAH\":199}},\"device\":{\"UAH\":39},\"alarm\":{\"UAH\":120}}}}");
        put(db, "isOnboardingShown", "true");
        put(db, "isDemoSosTutorialShown", "true");
        // The upper-case value still has to read as true, so the flag is parsed without regard to
        // case.
        put(db, "isLocationDisclaimerShown", "TRUE");

        SosRepository repo = repository(); // built on first use; the migrator runs in it

        AccountSummary account = repo.getAccount();
        assertEquals(7, account.accountId);
        assertEquals("+380501234567", account.phone);
        assertTrue(account.isModeChanging());
        assertEquals(false, account.isAlarmEnabled());
        assertEquals("5", account.getMainDeviceId());
        assertFalse(account.isMaster());
        ParentalControlPrefs prefs = new ParentalControlPrefs(app);
        // The token is stored with the "Bearer " prefix that the migrated value lacked.
        assertEquals("Bearer old-access", prefs.getAuthToken());
        assertEquals("old-refresh", prefs.getRefreshToken());
        assertEquals("legacy-device", prefs.getDeviceId());
        SosConfig tariffs = repo.requestSummary();
        assertEquals(3, tariffs.liteAlarm); // lite alarms
        assertEquals(199, tariffs.liteCost); // lite price
        assertEquals(799, tariffs.fullCost); // full price missing: the default
        assertTrue(repo.isTutorialComplete());
        assertTrue(repo.isDemoTutorialShown());
        assertTrue(repo.isLocationDisclaimerShown());
    }

    /** A version-21 store whose account classes exist already: the migration fails, and says so to Realm. */
    @Test
    public void aFailedMigrationIsThrownBackToRealm() {
        RealmConfiguration.Builder old = new RealmConfiguration.Builder().name("old.realm");
        // A one-slot array lets the lambda below hand the DynamicRealm it was given back to the
        // test.
        DynamicRealm[] schema = new DynamicRealm[1];
        // Deletes any file left from an earlier run, so that the version-20 open below creates a
        // fresh Realm.
        Realm.deleteRealm(old.build());
        Realm.setDefaultConfiguration(old.schemaVersion(20).build());
        Realm.getDefaultInstance().close();
        // Reopening at version 21 runs this migration, which creates an "Account" class in the
        // schema and keeps the DynamicRealm for later.
        Realm.setDefaultConfiguration(old.schemaVersion(21)
                .migration((realm, from, to) -> (schema[0] = realm).getSchema().create("Account")).build());
        Realm.getDefaultInstance().close();
        // Points the default configuration back at the app's own Realm before the migration is run
        // by hand.
        Realm.setDefaultConfiguration(RealmCompactor.getInstance(app).buildConfig());
        try {
            // The 21-to-22 step is run on a schema where Account already exists, and it must throw
            // rather than return.
            new AppRealmMigration(app).migrate(schema[0], 21, 22);
            fail();
        } catch (IllegalStateException expected) {
            // Realm then doesn't take the migration as done
        }
    }

    /**
     * Writes one key/value row into the legacy table; insertOrThrow reports a failed insert as an
     * exception, so the test fails at the row that went wrong.
     */
    private static void put(SQLiteDatabase db, String key, String value) {
        ContentValues row = new ContentValues();
        row.put("key", key);
        row.put("value", value);
        db.insertOrThrow("catalystLocalStorage", null, row);
    }
}
