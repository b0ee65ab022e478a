/*
 * Holds eleven boolean feature flags and converts them to and from a flat JSON object with one key
 * per field. toJson writes with Gson and fromJson reads with org.json using the same key names, so
 * output from one reads back through the other. enableFlag switches single flags on by numeric id,
 * and only fromJson can switch a flag off.
 */
package com.sytalor.sosbutton.storage.config;

import com.google.gson.JsonObject;

import org.json.JSONObject;

public class ButtonFlags {
    public boolean buttonsPlus;
    public boolean sosAlarm;
    public boolean sosCall;
    public boolean sosDemoAlarm;
    public boolean sosDemoAlarmEnabled;
    public boolean sosDemoMap;
    public boolean sosDemoClarifyLocation;
    public boolean sosDemoComment;
    public boolean clarifyLocationAutocomplete;
    public boolean clarifyLocationMap;
    public boolean clarifyLocationReset;

    /**
     * Every field is written, so the string always carries all eleven keys.
     */
    public String toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("buttonsPlus", buttonsPlus);
        json.addProperty("sosAlarm", sosAlarm);
        json.addProperty("sosCall", sosCall);
        json.addProperty("sosDemoAlarm", sosDemoAlarm);
        json.addProperty("sosDemoAlarmEnabled", sosDemoAlarmEnabled);
        json.addProperty("sosDemoMap", sosDemoMap);
        json.addProperty("sosDemoClarifyLocation", sosDemoClarifyLocation);
        json.addProperty("sosDemoComment", sosDemoComment);
        json.addProperty("clarifyLocationAutocomplete", clarifyLocationAutocomplete);
        json.addProperty("clarifyLocationMap", clarifyLocationMap);
        json.addProperty("clarifyLocationReset", clarifyLocationReset);
        return json.toString();
    }

    /**
     * Only ever sets a flag to true. For example, enableFlag(9) sets sosAlarm, while id 5 or any
     * unlisted id falls to default and changes nothing.
     */
    public void enableFlag(int id) {
        switch (id) {
            case 11:
                this.buttonsPlus = true;
                break;
            case 9:
                this.sosAlarm = true;
                break;
            case 10:
                this.sosCall = true;
                break;
            case 0:
                this.sosDemoAlarm = true;
                break;
            case 1:
                this.sosDemoAlarmEnabled = true;
                break;
            case 2:
                this.sosDemoMap = true;
                break;
            case 3:
                this.sosDemoClarifyLocation = true;
                break;
            case 4:
                this.sosDemoComment = true;
                break;
            case 6:
                this.clarifyLocationAutocomplete = true;
                break;
            case 7:
                this.clarifyLocationMap = true;
                break;
            case 8:
                this.clarifyLocationReset = true;
                break;
            default:
                break;
        }
    }

    public void fromJson(String json) {
        try {
            // A null string leaves every field unchanged.
            if (json == null) return;
            JSONObject params = new JSONObject(json);
            // getBoolean throws when a key is missing or not a boolean. Fields read before the bad
            // key keep their new values and the rest keep their old ones, and the exception is
            // only printed. For example, JSON lacking "sosCall" updates buttonsPlus and sosAlarm
            // only.
            this.buttonsPlus = params.getBoolean("buttonsPlus");
            this.sosAlarm = params.getBoolean("sosAlarm");
            this.sosCall = params.getBoolean("sosCall");
            this.sosDemoAlarm = params.getBoolean("sosDemoAlarm");
            this.sosDemoAlarmEnabled = params.getBoolean("sosDemoAlarmEnabled");
            this.sosDemoMap = params.getBoolean("sosDemoMap");
            this.sosDemoClarifyLocation = params.getBoolean("sosDemoClarifyLocation");
            this.sosDemoComment = params.getBoolean("sosDemoComment");
            this.clarifyLocationAutocomplete = params.getBoolean("clarifyLocationAutocomplete");
            this.clarifyLocationMap = params.getBoolean("clarifyLocationMap");
            this.clarifyLocationReset = params.getBoolean("clarifyLocationReset");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
