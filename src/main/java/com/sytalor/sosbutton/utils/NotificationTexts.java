/*
 * Turns a server notification type and its JSON argument array into localized message text. It
 * also hands out increasing notification ids and cleans quoted placeholders out of texts.
 * buildNotificationMessage reads the first two array elements as a name and a number. It then
 * picks a string resource by type and fills it with String.format. normalizeText is what
 * DialogUtils uses before showing free text.
 */
package com.sytalor.sosbutton.utils;

import android.content.Context;

import com.sytalor.sosbutton.R;

import org.json.JSONArray;

public class NotificationTexts {

    // Returns sequential ids starting at 100.
    public static int nextId() {
        // The counter is a static field, so it starts over at 100 whenever the process restarts.
        return counter++;
    }

    /**
     * Static initialization runs before any call to nextId, so declaring the field after the
     * method does not matter.
     */
    private static int counter = 100;

    /**
     * Returns null for an unknown type. It also returns null for a null type or context, because
     * the resulting NullPointerException is caught below.
     */
    public static String buildNotificationMessage(Context context, String type, JSONArray arguments) {
        String name = "";
        String number = "";
        try {
            // Elements are turned into text with toString. A JSON number 5 becomes "5", and a JSON
            // null becomes the text "null". Missing elements leave the empty defaults in place.
            if (arguments != null && arguments.length() > 0) {
                name = arguments.get(0).toString();
            }
            if (arguments != null && arguments.length() > 1) {
                number = arguments.get(1).toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String deviceName = "";
        if (name != null) {
            if (name.length() > 0) {
                // Only a non-empty name is quoted. A name Key gives "Key" in quotes, while an
                // empty name gives an empty string for the format specifier.
                deviceName = "\"" + name + "\"";
            }
        }

        try {
            switch (type) {
                // The device cases, from 0 to 8, substitute the quoted deviceName. The account,
                // payment and card cases substitute the raw name. Each resource must hold as many
                // format specifiers as arguments are passed. Extra arguments are ignored, but a
                // missing one throws, and that ends up as null below.
                case "NOTIFICATION_DEVICE_BATTERY_CRITICAL":
                    return String.format(context.getString(R.string.NOTIFICATION_DEVICE_BATTERY_CRITICAL), deviceName);  // 0
                case "NOTIFICATION_DEVICE_BATTERY_WARNING":
                    return String.format(context.getString(R.string.NOTIFICATION_DEVICE_BATTERY_WARNING), deviceName);  // 1
                case "NOTIFICATION_REMOTE_LOGOUT":
                    return String.format(context.getString(R.string.NOTIFICATION_REMOTE_LOGOUT), deviceName); // 2

                case "NOTIFICATION_DEVICE_ALARM_PHYSICAL":
                    return String.format(context.getString(R.string.NOTIFICATION_DEVICE_ALARM_PHYSICAL), deviceName); // 3
                case "NOTIFICATION_DEVICE_ALARM_OFF_PHYSICAL":
                    return String.format(context.getString(R.string.NOTIFICATION_DEVICE_ALARM_OFF_PHYSICAL), deviceName); // 4
                case "NOTIFICATION_DEVICE_ALARM":
                    return String.format(context.getString(R.string.NOTIFICATION_DEVICE_ALARM), deviceName);  // 5
                case "NOTIFICATION_DEVICE_ALARM_OFF":
                    return String.format(context.getString(R.string.NOTIFICATION_DEVICE_ALARM_OFF), deviceName);  // 6
                case "NOTIFICATION_NEW_DEVICE":
                    return String.format(context.getString(R.string.NOTIFICATION_NEW_DEVICE), deviceName);  // 7
                case "NOTIFICATION_NON_ACTIVE_DEVICE":
                    return String.format(context.getString(R.string.NOTIFICATION_NON_ACTIVE_DEVICE), deviceName);  // 8
                case "NOTIFICATION_MAIN_DEVICE":
                    // Cases without String.format return the resource as it is, so any % in those
                    // strings is shown literally.
                    return context.getString(R.string.NOTIFICATION_MAIN_DEVICE);  // 9
                case "NOTIFICATION_ALARM_COUNT_CRITICAL":
                    return context.getString(R.string.NOTIFICATION_ALARM_COUNT_CRITICAL);  // 10
                case "NOTIFICATION_ALARM_COUNT_WARNING":
                    return context.getString(R.string.NOTIFICATION_ALARM_COUNT_WARNING);  // 11
                case "NOTIFICATION_ALARM_COUNT_ERROR":
                    return context.getString(R.string.NOTIFICATION_ALARM_COUNT_ERROR);  // 12
                case "NOTIFICATION_ACCOUNT_LICENSE_WAS_CHARGE":
                    return String.format(context.getString(R.string.NOTIFICATION_ACCOUNT_LICENSE_WAS_CHARGE), name);  // 13
                case "NOTIFICATION_ACCOUNT_LICENSE_EXPIRED":
                    return context.getString(R.string.NOTIFICATION_ACCOUNT_LICENSE_EXPIRED);  // 14
                case "NOTIFICATION_ACCOUNT_LICENSE_WAS_PAID":
                    return String.format(context.getString(R.string.NOTIFICATION_ACCOUNT_LICENSE_WAS_PAID), name);  // 15
                case "NOTIFICATION_ACCOUNT_PAY_CARD":
                    // The name is passed first and the number second, and the specifiers in the
                    // resource must follow that order.
                    return String.format(context.getString(R.string.NOTIFICATION_ACCOUNT_PAY_CARD), name, number);  // 16
                case "NOTIFICATION_ACCOUNT_LICENSE_EXPIRED_WARNING":
                    return String.format(context.getString(R.string.NOTIFICATION_ACCOUNT_LICENSE_EXPIRED_WARNING), name, number);  // 17

                case "NOTIFICATION_ACCOUNT_LICENSE_EXPIRED_WARNING_1":
                    return String.format(context.getString(R.string.NOTIFICATION_ACCOUNT_LICENSE_EXPIRED_WARNING_1), name);  // 18
                case "NOTIFICATION_ACCOUNT_LICENSE_EXPIRED_WARNING_2":
                    return String.format(context.getString(R.string.NOTIFICATION_ACCOUNT_LICENSE_EXPIRED_WARNING_2), name);  // 19
                case "NOTIFICATION_ACCOUNT_LICENSE_EXPIRED_WARNING_3":
                    return String.format(context.getString(R.string.NOTIFICATION_ACCOUNT_LICENSE_EXPIRED_WARNING_3), name);  // 20

                // Every card-failure message in this group substitutes only the name.
                case "NOTIFICATION_RPF_DCL_CRD_ISS":
                    return String.format(context.getString(R.string.NOTIFICATION_RPF_DCL_CRD_ISS), name);  // 21
                case "NOTIFICATION_RPF_EXP_CRD":
                    return String.format(context.getString(R.string.NOTIFICATION_RPF_EXP_CRD), name);  // 22
                case "NOTIFICATION_RPF_INS_FNDS":
                    return String.format(context.getString(R.string.NOTIFICATION_RPF_INS_FNDS), name);  // 23
                case "NOTIFICATION_RPF_INV_CRD":
                    return String.format(context.getString(R.string.NOTIFICATION_RPF_INV_CRD), name);  // 24
                case "NOTIFICATION_RPF_EXC_WTH_FRQ":
                    return String.format(context.getString(R.string.NOTIFICATION_RPF_EXC_WTH_FRQ), name);  // 25
                case "NOTIFICATION_RPF_THR_DS_FL":
                    // 26

                    return String.format(context.getString(R.string.NOTIFICATION_RPF_THR_DS_FL), name);
                case "NOTIFICATION_RPF_RST_CRD":
                    return String.format(context.getString(R.string.NOTIFICATION_RPF_RST_CRD), name);  // 27

                case "NOTIFICATION_RPF_TRNS_PROC":
                    return String.format(context.getString(R.string.NOTIFICATION_RPF_TRNS_PROC), name);  // 28
                case "NOTIFICATION_RPF_OTHER":
                    return String.format(context.getString(R.string.NOTIFICATION_RPF_OTHER), name);  // 29

                // This group ignores the arguments entirely, except for NOTIFICATION_PCVS_OK
                // below.
                case "NOTIFICATION_PCVS_DCL_CRD_ISS":
                    // 30

                    return context.getString(R.string.NOTIFICATION_PCVS_DCL_CRD_ISS);
                case "NOTIFICATION_PCVS_EXP_CRD":
                    // 31

                    return context.getString(R.string.NOTIFICATION_PCVS_EXP_CRD);
                case "NOTIFICATION_PCVS_INS_FNDS":
                    // 32

                    return context.getString(R.string.NOTIFICATION_PCVS_INS_FNDS);
                case "NOTIFICATION_PCVS_INV_CRD":
                    // 33

                    return context.getString(R.string.NOTIFICATION_PCVS_INV_CRD);
                case "NOTIFICATION_PCVS_EXC_WTH_FRQ":
                    // 34

                    return context.getString(R.string.NOTIFICATION_PCVS_EXC_WTH_FRQ);
                case "NOTIFICATION_PCVS_THR_DS_FL":
                    // 35

                    return context.getString(R.string.NOTIFICATION_PCVS_THR_DS_FL);
                case "NOTIFICATION_PCVS_RST_CRD":
                    // 36

                    return context.getString(R.string.NOTIFICATION_PCVS_RST_CRD);
                case "NOTIFICATION_PCVS_TRNS_PROC":
                    // 37

                    return context.getString(R.string.NOTIFICATION_PCVS_TRNS_PROC);
                case "NOTIFICATION_PCVS_OTHER":
                    // 38

                    return context.getString(R.string.NOTIFICATION_PCVS_OTHER);
                case "NOTIFICATION_PCVS_OK":
                    return String.format(context.getString(R.string.NOTIFICATION_PCVS_OK), name);  // 39
                case "NOTIFICATION_PAYMENT_SUBSCRIPTION_CANCEL":
                    return context.getString(R.string.NOTIFICATION_PAYMENT_SUBSCRIPTION_CANCEL);  // 40
                case "NOTIFICATION_PAYMENT_CARD_DEFAULT_CHANGE":
                    return String.format(context.getString(R.string.NOTIFICATION_PAYMENT_CARD_DEFAULT_CHANGE), name);  // 41
                case "NOTIFICATION_PAYMENT_CARD_DELETED":
                    return String.format(context.getString(R.string.NOTIFICATION_PAYMENT_CARD_DELETED), name);  // 42

                // Callers must handle null for any type that is not listed here.
                default:
                    return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    // Strips "%@" placeholders and capitalizes only the first letter.
    public static String normalizeText(String text) {
        // A null input is returned as null.
        if (text == null) {
            return text;
        }

        // The forms with a leading space are removed first, so that the space before a placeholder
        // goes with it. For example, Device "%@" is offline becomes "Device is offline", with no
        // double space.
        text = text.replace(" \"%@\"", "");
        text = text.replace(" \"@%\"", "");
        text = text.replace(" \u201c\uff05@\u201d", "");
        text = text.replace(" \u300c%@\u300d", "");
        text = text.replace(" \u201e%@\u201d", "");

        // These bare forms catch placeholders with no space before them, such as one at the very
        // start of the text.
        text = text.replace("\"%@\"", "");
        text = text.replace("\"@%\"", "");
        text = text.replace("\u201c\uff05@\u201d", "");
        text = text.replace("\u300c%@\u300d", "");
        text = text.replace("\u201e%@\u201d", "");

        // Trimming clears any space left where a placeholder sat at the start or the end.
        text = text.trim();

        // This guard keeps substring(0, 1) from throwing on an empty string.
        if (text.isEmpty()) {
            return text;
        }

        // Everything after the first character is lowercased, so "Alarm from SOS" becomes "Alarm
        // from sos". Both case changes use the default locale.
        text = text.substring(0, 1).toUpperCase() + text.substring(1).toLowerCase();

        return text;
    }
}
