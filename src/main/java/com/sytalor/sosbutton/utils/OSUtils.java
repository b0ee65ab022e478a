package com.sytalor.sosbutton.utils;

import java.lang.reflect.Method;

/**
 * Tells which vendor skin the phone runs, read from the system properties each vendor sets.
 */
public class OSUtils {

    public static class ROM {
        private final String name;
        private final Integer version;
        private final String versionName;
        private final Integer versionCode;

        ROM(String name, Integer version, String versionName, Integer versionCode) {
            this.name = name;
            this.version = version;
            this.versionName = versionName;
            this.versionCode = versionCode;
        }

        /**
         * The major version, for example 12 for "V12.5". Null when it cannot be read.
         */
        public Integer getVersion() {
            return version;
        }

        public String getVersionName() {
            return versionName;
        }

        public Integer getVersionCode() {
            return versionCode;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Null on a phone without a known vendor skin (stock Android included).
     */
    public static ROM getRom() {
        String miui = getProp("ro.miui.ui.version.name");
        if (!miui.isEmpty()) {
            return new ROM("MIUI", majorVersion(miui), miui, toInteger(getProp("ro.miui.ui.version.code")));
        }
        String emui = getProp("ro.build.version.emui");
        if (!emui.isEmpty()) {
            String name = emui.contains("_") ? emui.substring(emui.indexOf('_') + 1) : emui;
            return new ROM("EMUI", majorVersion(name), name, toInteger(getProp("ro.build.hw_emui_api_level")));
        }
        String colorOs = getProp("ro.build.version.opporom");
        if (!colorOs.isEmpty()) {
            return new ROM("ColorOS", majorVersion(colorOs), colorOs, null);
        }
        String funtouch = getProp("ro.vivo.os.version");
        if (!funtouch.isEmpty()) {
            return new ROM("FuntouchOS", majorVersion(funtouch), funtouch, null);
        }
        String oneUi = getProp("ro.build.version.oneui");
        if (!oneUi.isEmpty()) {
            // Samsung keeps e.g. 40101 for One UI 4.1.1.
            Integer code = toInteger(oneUi);
            return new ROM("OneUI", code != null ? code / 10000 : null, oneUi, code);
        }
        String display = getProp("ro.build.display.id");
        if (display.toLowerCase().contains("flyme")) {
            String name = display.replaceAll("(?i)flyme", "").trim();
            return new ROM("Flyme", majorVersion(name), name, null);
        }
        return null;
    }

    /**
     * The leading number of a version text: "V12.5" and "12.5.1" both give 12.
     */
    private static Integer majorVersion(String text) {
        String digits = text.replaceFirst("^[^0-9]*", "");
        int end = 0;
        while (end < digits.length() && Character.isDigit(digits.charAt(end))) end++;
        return end > 0 ? toInteger(digits.substring(0, end)) : null;
    }

    private static Integer toInteger(String text) {
        try {
            return Integer.valueOf(text.trim());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * android.os.SystemProperties is hidden, so it is reached by reflection. Missing keys and any
     * failure give an empty string.
     */
    private static String getProp(String key) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method get = properties.getMethod("get", String.class);
            String value = (String) get.invoke(null, key);
            return value != null ? value : "";
        } catch (Exception e) {
            return "";
        }
    }
}
