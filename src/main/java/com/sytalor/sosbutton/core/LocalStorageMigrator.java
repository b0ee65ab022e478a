/*
 * Copies data from a legacy SQLite key/value table, catalystLocalStorage, into the current
 * SosRepository and ParentalControlPrefs, but only while the repository has no account. Each row's
 * key is first mapped to a numeric code, and the code picks how the value is parsed. The user JSON
 * becomes an Account with an AppDevice and an optional GeoLocation, tokens become saved login
 * data, and payment settings become saved modes and prices. Three boolean flags are collected
 * across rows and written after the loop. An exception stops the pass at that row with earlier
 * rows already applied, and the cursor is closed in finally.
 */
package com.sytalor.sosbutton.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.sytalor.sosbutton.data.model.Account;
import com.sytalor.sosbutton.data.model.AppDevice;
import com.sytalor.sosbutton.data.model.GeoLocation;
import com.sytalor.sosbutton.storage.prefs.ParentalControlPrefs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LocalStorageMigrator {

    private ParentalControlPrefs store;
    private SosRepository state;

    private Context context;

    LocalStorageMigrator(Context context, SosRepository state, ParentalControlPrefs store) {
        this.state = state;
        this.store = store;
        this.context = context;
    }

    /**
     * Entry point; runs one migration pass.
     */
    public void run() {
        migrateLegacyStorage();
    }

    public void migrateLegacyStorage() {
        // The pass runs only while the repository reports no account, so it does not overwrite an
        // account already in place.
        if (state.getAccount() == null) {

            Cursor cursor = null;
            try {
                // Reads the legacy database through RkStorageHelper's shared instance.
                RkStorageHelper rkStorageHelper = RkStorageHelper.getInstance(context);

                SQLiteDatabase database = rkStorageHelper.getDatabase();

                String[] columns = {"key", "value"};

                // Reads every row with no filter or ordering; rows are handled in cursor order, so
                // for a repeated key the last row seen wins.
                cursor = database.query("catalystLocalStorage", columns, null, null, null, null, null);

                if (cursor != null && cursor.moveToFirst()) {

                    // Flags start false and are written after the loop, so a flag whose key is
                    // absent from the table is stored as false.
                    boolean isLocationDisclaimerShown = false;
                    boolean isOnboardingShown = false;
                    boolean isDemoSosTutorialShown = false;

                    do {
                        String key = cursor.getString(0);
                        String value = cursor.getString(1);


                        // Numeric code of the legacy storage key
                        int keyCode = -1;

                        // Keys are mapped to codes first; an unrecognised key keeps -1, matches no
                        // case below, and its row is skipped. A null key makes the string switch
                        // throw NullPointerException, which ends the pass.
                        switch (key) {
                            case "user":
                                keyCode = 2;
                                break;
                            case "tokens":
                                keyCode = 1;
                                break;
                            case "paymentSettings":
                                keyCode = 0;
                                break;
                            case "isLocationDisclaimerShown":
                                keyCode = 3;
                                break;
                            case "isOnboardingShown":
                                keyCode = 5;
                                break;
                            case "isDemoSosTutorialShown":
                                keyCode = 4;
                                break;
                        }

                        switch (keyCode) {
                            case 2:
                                // A null value skips the row; malformed JSON throws JSONException
                                // and ends the pass with earlier rows already applied.
                                JSONObject userJson = value != null ? new JSONObject(value) : null;

                                if (userJson != null) {

                                    // Without an id the account is not built; an id that is
                                    // present but JSON null makes getInt throw.
                                    int accountId = userJson.has("id") ? userJson.getInt("id") : -1;

                                    if (accountId != -1) {

                                        // Each optional field becomes null when its key is missing
                                        // or holds JSON null.
                                        String name = userJson.has("name") && !userJson.isNull("name") ? userJson.getString("name") : null;
                                        String phone = userJson.has("phone") && !userJson.isNull("phone") ? userJson.getString("phone") : null;
                                        String mode = userJson.has("mode") && !userJson.isNull("mode") ? userJson.getString("mode") : null;
                                        String nextMode = userJson.has("next_mode") && !userJson.isNull("next_mode") ? userJson.getString("next_mode") : null;
                                        String status = userJson.has("status") && !userJson.isNull("status") ? userJson.getString("status") : null;
                                        String paidTo = userJson.has("paid_to") && !userJson.isNull("paid_to") ? userJson.getString("paid_to") : null;
                                        Double cashBalance = userJson.has("cash_balance") && !userJson.isNull("cash_balance") ? userJson.getDouble("cash_balance") : null;
                                        Integer securityDeparturesCount = userJson.has("security_departures_count") && !userJson.isNull("security_departures_count") ? userJson.getInt("security_departures_count") : null;
                                        Integer payedDevicesCount = userJson.has("payed_devices_count") && !userJson.isNull("payed_devices_count") ? userJson.getInt("payed_devices_count") : null;
                                        String currency = userJson.has("currency") && !userJson.isNull("currency") ? userJson.getString("currency") : null;
                                        // is_set_tariff defaults to true when missing or null;
                                        // otherwise its boolean value is used.
                                        boolean isSetTariff = !userJson.has("is_set_tariff") || userJson.isNull("is_set_tariff") || userJson.getBoolean("is_set_tariff");
                                        // alarm_enabled is true when missing. If it is an object,
                                        // its status field is used, defaulting to true when
                                        // missing or null; otherwise the value itself is read as a
                                        // boolean. For example {"status":false} and false both
                                        // give false, while {} gives true.
                                        boolean alarmEnabled = !userJson.has("alarm_enabled")
                                                || (userJson.get("alarm_enabled") instanceof JSONObject
                                                ? !userJson.getJSONObject("alarm_enabled").has("status")
                                                || userJson.getJSONObject("alarm_enabled").isNull("status")
                                                || userJson.getJSONObject("alarm_enabled").getBoolean("status")
                                                : !userJson.has("alarm_enabled")
                                                || userJson.getBoolean("alarm_enabled"));

                                        // The account is saved only together with an app object,
                                        // so a user without one is skipped entirely.
                                        JSONObject appDeviceJson = userJson.has("app") ? userJson.getJSONObject("app") : null;

                                        if (appDeviceJson != null) {

                                            // Numeric ids default to -1 when missing or null.
                                            int id = appDeviceJson.has("id") && !appDeviceJson.isNull("id") ? appDeviceJson.getInt("id") : -1;
                                            int userId = appDeviceJson.has("user_id") && !appDeviceJson.isNull("user_id") ? appDeviceJson.getInt("user_id") : -1;
                                            String deviceIdentifier = appDeviceJson.has("device_identifier") && !appDeviceJson.isNull("device_identifier") ? appDeviceJson.getString("device_identifier") : null;
                                            String osType = appDeviceJson.has("os_type") && !appDeviceJson.isNull("os_type") ? appDeviceJson.getString("os_type") : null;
                                            String mainDeviceId = appDeviceJson.has("main_device_id") && !appDeviceJson.isNull("main_device_id") ? appDeviceJson.getString("main_device_id") : null;
                                            String demoAlarmAt = appDeviceJson.has("demo_alarm_at") && !appDeviceJson.isNull("demo_alarm_at") ? appDeviceJson.getString("demo_alarm_at") : null;
                                            // Defaults to true when "master" is absent from the
                                            // user object or null there.
                                            boolean master = !userJson.has("master") || userJson.isNull("master") || userJson.getBoolean("master");
                                            String alarmId = appDeviceJson.has("alarm_id") && !appDeviceJson.isNull("alarm_id") ? appDeviceJson.getString("alarm_id") : null;
                                            String alarmLastComment = appDeviceJson.has("alarm_last_comment") && !appDeviceJson.isNull("alarm_last_comment") ? appDeviceJson.getString("alarm_last_comment") : null;
                                            String phoneTechnicalData = appDeviceJson.has("phone_technical_data") && !appDeviceJson.isNull("phone_technical_data") ? appDeviceJson.getString("phone_technical_data") : null;

                                            Account account = new Account();

                                            AppDevice appDevice = new AppDevice();

                                            account.setId(accountId);
                                            account.setName(name);
                                            account.setPhone(phone);
                                            account.setMode(mode);
                                            account.setNextMode(nextMode);
                                            account.setStatus(status);
                                            account.setPaidTo(paidTo);
                                            account.setCashBalance(cashBalance);
                                            account.setSecurityDeparturesCount(securityDeparturesCount);
                                            account.setPayedDevicesCount(payedDevicesCount);
                                            account.setCurrency(currency);
                                            account.setAlarmEnabled(alarmEnabled);
                                            account.setTariffSet(isSetTariff);

                                            appDevice.setId(id);
                                            appDevice.setUserId(userId);
                                            appDevice.setDeviceIdentifier(deviceIdentifier);
                                            appDevice.setOsType(osType);
                                            appDevice.setMainDeviceId(mainDeviceId);
                                            appDevice.setDemoAlarmAt(demoAlarmAt);
                                            appDevice.setMaster(master);
                                            appDevice.setAlarmId(alarmId);
                                            appDevice.setAlarmComment(alarmLastComment);
                                            appDevice.setNote(phoneTechnicalData);

                                            // The last alarm location is optional; without it no
                                            // alarm location is set on the device.
                                            JSONObject appLocationJson = appDeviceJson.has("alarmLastLocation") && !appDeviceJson.isNull("alarmLastLocation") ? appDeviceJson.getJSONObject("alarmLastLocation") : null;

                                            if (appLocationJson != null) {

                                                String recordId = appLocationJson.has("id") ? appLocationJson.getString("id") : null;
                                                // Coordinates and accuracy default to 0 when missing
                                                // or null.
                                                double latitude = appLocationJson.has("lat") && !appLocationJson.isNull("lat") ? appLocationJson.getDouble("lat") : 0.0;
                                                double longitude = appLocationJson.has("lon") && !appLocationJson.isNull("lon") ? appLocationJson.getDouble("lon") : 0.0;
                                                double accuracy = appLocationJson.has("accuracy") && !appLocationJson.isNull("accuracy") ? appLocationJson.getDouble("accuracy") : 0;

                                                GeoLocation geoLocation = new GeoLocation();

                                                geoLocation.setId(recordId);
                                                geoLocation.setLatitude(latitude);
                                                geoLocation.setLongitude(longitude);
                                                geoLocation.setAccuracy(accuracy);

                                                appDevice.setAlarmLocation(geoLocation);
                                            }

                                            account.setApp(appDevice);

                                            // The account is applied before the device identifier
                                            // is stored, and deviceIdentifier may be null here.
                                            state.applyAccount(account);
                                            store.setDeviceId(deviceIdentifier);
                                        }
                                    }
                                }
                                break;
                            case 1:
                                // Each missing token field is passed on as null.
                                JSONObject tokensJson = value != null ? new JSONObject(value) : null;

                                if (tokensJson != null) {
                                    String accessToken = tokensJson.has("access_token") ? tokensJson.getString("access_token") : null;
                                    String expiresAt = tokensJson.has("access_token_expires_at") ? tokensJson.getString("access_token_expires_at") : null;
                                    String refreshToken = tokensJson.has("refresh_token") ? tokensJson.getString("refresh_token") : null;

                                    state.saveLoginData(accessToken, refreshToken, expiresAt);
                                }
                                break;
                            case 0:
                                // Gson parses into raw maps, so JSON numbers inside modes and
                                // prices arrive as Double, e.g. 150 becomes 150.0. A null value
                                // parses to null, and the following get then throws, ending the
                                // pass.
                                Gson gson = new Gson();

                                Map parsedData = gson.fromJson(value, HashMap.class);

                                Map modes = (Map) parsedData.get("modes");
                                Map prices = (Map) parsedData.get("prices");

                                // Settings are saved only when both modes and prices are present.
                                if (modes != null && prices != null) {
                                    state.saveSettings(modes, prices);
                                }
                                break;
                            case 3:
                                // Boolean.parseBoolean gives true only for "true" in any letter
                                // case; null or any other text gives false.
                                isLocationDisclaimerShown = Boolean.parseBoolean(value);
                                break;
                            case 5:
                                isOnboardingShown = Boolean.parseBoolean(value);
                                break;
                            case 4:
                                isDemoSosTutorialShown = Boolean.parseBoolean(value);
                                break;
                        }

                    } while (cursor.moveToNext());

                    // Reached only when a loop over at least one row completes; an empty table or
                    // an exception inside the loop leaves all three flags unwritten.
                    store.setOnboardingShown(isOnboardingShown);
                    state.setDemoTutorialShown(isDemoSosTutorialShown);
                    state.setLocationDisclaimerShown(isLocationDisclaimerShown);
                }

            } catch (Exception e) {
                // Errors are only printed and nothing records the failure, so a later call runs
                // the pass again if no account was applied.
                e.printStackTrace();
            } finally {
                if (cursor != null) cursor.close();
            }
        }

    }
}
