/*
 * Wraps one private SharedPreferences file with typed getters and setters for auth tokens, device
 * id, verification state, demo and onboarding flags, hints and counters. Each setter opens its own
 * editor and calls apply, so getters see the value at once while the disk write happens in the
 * background. String getters fall back to "", except getHints and getVerifyingCodeData, which fall
 * back to null. Booleans fall back to false and numbers to zero. clearAll removes a fixed set of
 * keys in one batch.
 */
package com.sytalor.sosbutton.storage.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class ParentalControlPrefs {
    /**
     * Every method reads and writes this one named file, so instances built from the same context
     * see the same data.
     */
    private final SharedPreferences sp;

    public ParentalControlPrefs(Context context) {
        this.sp = context.getSharedPreferences("parental_control_pref", Context.MODE_PRIVATE);
    }

    /**
     * Both this flag and IS_VERIFYING_CODE_DATA are removed by clearAll.
     */
    public void setVerifyingCode(boolean value) {
        SharedPreferences.Editor editor = this.sp.edit();
        editor.putBoolean("IS_VERIFYING_CODE", value);
        editor.apply();
    }

    public void setLocationDisclaimerShown(boolean value) {
        SharedPreferences.Editor editor = this.sp.edit();
        editor.putBoolean("SET_LOCATION_DISCLAIMER_SHOWN", value);
        editor.apply();
    }

    public void setNotificationsCount(int amount) {
        SharedPreferences.Editor editor = this.sp.edit();
        editor.putInt("NOTIFICATIONS_COUNT", amount);
        editor.apply();
    }

    public void setOnboardingShown(boolean value) {
        SharedPreferences.Editor editor = this.sp.edit();
        editor.putBoolean("IS_ONBOARDING_SHOWN", value);
        editor.apply();
    }

    public void setPushToken(String push) {
        SharedPreferences.Editor editor = this.sp.edit();
        editor.putString("push_token", push);
        editor.apply();
    }

    public void setRefreshToken(String token) {
        SharedPreferences.Editor editor = this.sp.edit();
        editor.putString("refresh_token", token);
        editor.apply();
    }

    public void setVerifyingCodeData(String verifyingData) {
        SharedPreferences.Editor editor = this.sp.edit();
        editor.putString("IS_VERIFYING_CODE_DATA", verifyingData);
        editor.apply();
    }

    /**
     * All removals go through one editor and one apply, so they take effect together. Keys not
     * listed here survive: token_device_id, HINTS, the SET_DEMO_* flags,
     * SET_LOCATION_DISCLAIMER_SHOWN and IS_ONBOARDING_SHOWN. Some listed keys, such as
     * parental_control_field_1 and APP_VERSION, are not written by any method here, and removing
     * an absent key has no effect.
     */
    public void clearAll() {
        SharedPreferences.Editor editor = this.sp.edit();
        editor.remove("parental_control_pref");
        editor.remove("parental_control_field_1");
        editor.remove("parental_control_field_2");
        editor.remove("parental_control_field_4");
        editor.remove("parental_control_field_5");
        editor.remove("AUTHORIZED");
        editor.remove("Authentification");
        editor.remove("refresh_token");
        editor.remove("push_token");
        editor.remove("first_uploaded");
        editor.remove("APP_VERSION");
        editor.remove("IS_ALARM_TRANSFERED");
        editor.remove("IS_MAP_SATELLITE");
        editor.remove("DIAGNOSTIC_UPLOAD_TIME");
        editor.remove("DIRECTION_TOTAL_REQUEST");
        editor.remove("DIRECTION_SUCCESS_REQUEST");
        editor.remove("DIRECTION_FAILED_REQUEST");
        editor.remove("IS_VERIFYING_BUTTON_PHONE_CODE");
        editor.remove("IS_VERIFYING_CODE");
        editor.remove("IS_VERIFYING_CODE_DATA");
        editor.remove("NOTIFICATIONS_COUNT");
        editor.apply();
    }

    /**
     * Returns the stored value with the "Bearer " prefix that setAuthToken adds, or "" if nothing
     * was saved.
     */
    public String getAuthToken() {
        return this.sp.getString("parental_control_field_4", "");
    }

    public String getDeviceId() {
        return this.sp.getString("token_device_id", "");
    }

    /**
     * 0 means no upload time has been stored.
     */
    public long getDiagnosticUploadTime() {
        return this.sp.getLong("DIAGNOSTIC_UPLOAD_TIME", 0L);
    }

    public String getHints() {
        return this.sp.getString("HINTS", null);
    }

    public int getNotificationsCount() {
        return this.sp.getInt("NOTIFICATIONS_COUNT", 0);
    }

    public String getPushToken() {
        return this.sp.getString("push_token", "");
    }

    public String getRefreshToken() {
        return this.sp.getString("refresh_token", "");
    }

    /**
     * Returns null rather than "" when unset, so a caller can tell no data apart from an empty
     * string.
     */
    public String getVerifyingCodeData() {
        return this.sp.getString("IS_VERIFYING_CODE_DATA", null);
    }

    public boolean isDemoAlarm() {
        return this.sp.getBoolean("SET_DEMO_ALARM", false);
    }

    public boolean isDemoClarifyLocation() {
        return this.sp.getBoolean("SET_DEMO_CLARIFY_LOCATION", false);
    }

    public boolean isDemoTutorialShown() {
        return this.sp.getBoolean("SET_DEMO_TUTORIAL_SHOWN", false);
    }

    public boolean isLocationDisclaimerShown() {
        return this.sp.getBoolean("SET_LOCATION_DISCLAIMER_SHOWN", false);
    }

    public boolean isOnboardingShown() {
        return this.sp.getBoolean("IS_ONBOARDING_SHOWN", false);
    }

    public boolean isVerifyingButtonPhoneCode() {
        return this.sp.getBoolean("IS_VERIFYING_BUTTON_PHONE_CODE", false);
    }

    public boolean isVerifyingCode() {
        return this.sp.getBoolean("IS_VERIFYING_CODE", false);
    }

    /**
     * Stores the token with a "Bearer " prefix, so "abc" becomes "Bearer abc". String.format turns
     * a null token into "Bearer null".
     */
    public void setAuthToken(String token) {
        SharedPreferences.Editor p = this.sp.edit();
        p.putString("parental_control_field_4", String.format("Bearer %s", token));
        p.apply();
    }

    /**
     * Stored under parental_control_field_5, which clearAll removes along with the auth token.
     */
    public void setAccessTokenExpiresAt(String value) {
        SharedPreferences.Editor p = this.sp.edit();
        p.putString("parental_control_field_5", value);
        p.apply();
    }

    public void setAuthorized(boolean authorized) {
        SharedPreferences.Editor p = this.sp.edit();
        p.putBoolean("AUTHORIZED", authorized);
        p.apply();
    }

    public void setDemoAlarm(boolean showed) {
        SharedPreferences.Editor editor = this.sp.edit();
        editor.putBoolean("SET_DEMO_ALARM", showed);
        editor.apply();
    }

    public void setDemoClarifyLocation(boolean showed) {
        SharedPreferences.Editor editor = this.sp.edit();
        editor.putBoolean("SET_DEMO_CLARIFY_LOCATION", showed);
        editor.apply();
    }

    public void setDemoTutorialShown(boolean showed) {
        SharedPreferences.Editor editor = this.sp.edit();
        editor.putBoolean("SET_DEMO_TUTORIAL_SHOWN", showed);
        editor.apply();
    }

    /**
     * This key is not in clearAll's list, so the device id outlasts clearAll.
     */
    public void setDeviceId(String deviceId) {
        SharedPreferences.Editor token = this.sp.edit();
        token.putString("token_device_id", deviceId);
        token.apply();
    }

    public void setDiagnosticUploadTime(long time) {
        SharedPreferences.Editor p = this.sp.edit();
        p.putLong("DIAGNOSTIC_UPLOAD_TIME", time);
        p.apply();
    }

    /**
     * Hints also outlast clearAll, and getHints returns null until a value is set.
     */
    public void setHints(String jsonHints) {
        SharedPreferences.Editor editor = this.sp.edit();
        editor.putString("HINTS", jsonHints);
        editor.apply();
    }

    public void setVerifyingButtonPhoneCode(boolean value) {
        SharedPreferences.Editor editor = this.sp.edit();
        editor.putBoolean("IS_VERIFYING_BUTTON_PHONE_CODE", value);
        editor.apply();
    }
}
