/*
 * Turns stored Realm notifications into display items. fromRealmList walks a result set and calls
 * fromRealmObject for each row, which copies the raw fields, formats the creation date through
 * FormatUtils and asks buildMessage for a localized text. buildMessage parses the JSON payload and
 * picks a string resource by notification type; for payment types it also looks at a nested
 * payment type or at loc_key. It then fills in the alarm name, card number, sum or day count. A
 * failure while parsing or formatting gives an empty message instead of an exception, so one bad
 * payload does not stop the list from being built.
 */
package com.sytalor.sosbutton.data.model;

import android.content.Context;

import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.utils.FormatUtils;

import io.realm.RealmResults;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Модель для отображения уведомления в UI.
 */
public class NotificationItem {

    public String createdAt;
    public String type;
    /**
     * Holds the notification's device name, not a separate title.
     */
    public String title;
    /**
     * Copied from getReadAt(), so it carries the stored read time, not body text.
     */
    public String text;
    /**
     * Set from createdAt by FormatUtils.formatDate with the three formats the caller passes in, so
     * every item built by one fromRealmList call uses the same formats.
     */
    public String formattedDate;
    public String payload;  // JSON payload для парсинга деталей уведомления
    public String message;  // Локализованное сообщение, формируемое из payload

    /**
     * Создаёт NotificationItem из Realm Notifications.
     */
    public static NotificationItem fromRealmObject(Notifications notification, Context context,
                                                    SimpleDateFormat fullDateFormat,
                                                    SimpleDateFormat shortDateFormat,
                                                    SimpleDateFormat timeFormat) {
        // A null row gives a null item, and fromRealmList adds whatever comes back without
        // checking it.
        if (notification == null) return null;

        NotificationItem item = new NotificationItem();
        notification.getId();
        item.createdAt = notification.getCreatedAt();
        item.type = notification.getType();
        item.title = notification.getDeviceName();
        item.text = notification.getReadAt();
        // The stored note is the JSON payload that buildMessage parses. A null note gives a
        // message built with every payload value at its default.
        item.payload = notification.getNote();  // JSON payload
        String title = item.title;

        // Форматируем дату
        item.formattedDate = FormatUtils.formatDate(
                item.createdAt, fullDateFormat, shortDateFormat, timeFormat);

        // Runs after the raw fields are copied and reads only type and payload. A null or unknown
        // type gives an empty message while the other fields stay filled.
        item.message = buildMessage(context, item.type, item.payload);

        return item;
    }

    /**
     * Создаёт список NotificationItem из Realm List.
     */
    public static void fromRealmList(ArrayList<NotificationItem> into,
                                     RealmResults<Notifications> realmList,
                                     Context context,
                                     SimpleDateFormat fullDateFormat,
                                     SimpleDateFormat shortDateFormat,
                                     SimpleDateFormat timeFormat) {
        // Appends to the given list without clearing it, so calling twice with the same list
        // duplicates every item. Items keep the order of the result set.
        for (Notifications notification : realmList) {
            into.add(fromRealmObject(notification, context, fullDateFormat, shortDateFormat, timeFormat));
        }
    }

    /** Строит сообщение из payload */
    private static String buildMessage(Context context, String type, String payload) {
        try {
            // A null payload skips parsing and leaves every value below at its default. A payload
            // that is not a JSON object throws here, and the catch returns an empty message.
            JSONObject payloadJson = payload != null ? new JSONObject(payload) : null;
            // The card number, payment type, sum and days come from the nested payment object. If
            // payment is present but is not an object, getJSONObject throws and the whole message
            // is empty.
            JSONObject paymentJson = payloadJson != null && payloadJson.has("payment")
                ? payloadJson.getJSONObject("payment")
                : null;
            
            String locKey = payloadJson != null && payloadJson.has("loc_key")
                ? payloadJson.getString("loc_key")
                : "";
            String nameLocale = payloadJson != null && payloadJson.has("level")
                ? payloadJson.getString("level")
                : "";
            String nameAlarm = payloadJson != null && payloadJson.has("name")
                ? payloadJson.getString("name")
                : "";
            String pamentCardPan = paymentJson != null && paymentJson.has("card_pan")
                ? paymentJson.getString("card_pan")
                : "";
            String paymentType = paymentJson != null && paymentJson.has("type")
                ? paymentJson.getString("type")
                : "";
            // The sum defaults to "0" rather than to an empty string, so a Pay notification
            // without a sum still shows a zero amount. getString turns a numeric sum such as 150
            // into "150".
            String paymentPrice = paymentJson != null && paymentJson.has("sum")
                ? paymentJson.getString("sum")
                : "0";
            // getInt accepts a number or a numeric string such as "3"; any other value throws, and
            // the message becomes empty. A missing days value counts as 0.
            int daysRemaining = paymentJson != null && paymentJson.has("days")
                ? paymentJson.getInt("days")
                : 0;

            if (nameAlarm != null && nameAlarm.length() > 0) {
                // The alarm name is wrapped in double quotes before formatting, so the name Home
                // is shown as "Home". An empty name stays empty, so no stray quote marks appear.
                nameAlarm = "\"" + nameAlarm + "\"";
            }

            String message = "";
            
            // type must match one of the backslash-separated names exactly. An unlisted type
            // matches no case and keeps the empty message, and a null type throws inside the
            // switch and is caught.
            switch (type) {
                case "App\\Notifications\\Battery":
                    // Only the exact level CRITICAL selects the critical text. Any other level,
                    // including a missing one or lower-case critical, gives the warning text.
                    int devBattMessageStr = nameLocale != null && nameLocale.equals("CRITICAL")
                        ? R.string.NOTIFICATION_DEVICE_BATTERY_CRITICAL
                        : R.string.NOTIFICATION_DEVICE_BATTERY_WARNING;
                    message = String.format(context.getString(devBattMessageStr), nameAlarm);
                    break;
                case "App\\Notifications\\RemoteLogout":
                    message = String.format(context.getString(R.string.NOTIFICATION_REMOTE_LOGOUT), nameAlarm);
                    break;
                case "App\\Notifications\\AlarmPhysical":
                    message = String.format(context.getString(R.string.NOTIFICATION_DEVICE_ALARM_PHYSICAL), nameAlarm);
                    break;
                case "App\\Notifications\\AlarmOffPhysical":
                    message = String.format(context.getString(R.string.NOTIFICATION_DEVICE_ALARM_OFF_PHYSICAL), nameAlarm);
                    break;
                case "App\\Notifications\\Alarm":
                    message = String.format(context.getString(R.string.NOTIFICATION_DEVICE_ALARM), nameAlarm);
                    break;
                case "App\\Notifications\\AlarmOff":
                    message = String.format(context.getString(R.string.NOTIFICATION_DEVICE_ALARM_OFF), nameAlarm);
                    break;
                case "App\\Notifications\\NewDevice":
                    message = String.format(context.getString(R.string.NOTIFICATION_NEW_DEVICE), nameAlarm);
                    break;
                case "App\\Notifications\\NonActiveDevice":
                    message = String.format(context.getString(R.string.NOTIFICATION_NON_ACTIVE_DEVICE), nameAlarm);
                    break;
                case "App\\Notifications\\MainDevice":
                    message = context.getString(R.string.NOTIFICATION_MAIN_DEVICE);
                    break;
                case "App\\Notifications\\AlarmsCount": {
                    // Starts from the error text, so a level other than CRITICAL or WARNING, or no
                    // level at all, still produces a message.
                    int resId = R.string.NOTIFICATION_ALARM_COUNT_ERROR;
                    if (nameLocale != null && nameLocale.equals("CRITICAL")) {
                        resId = R.string.NOTIFICATION_ALARM_COUNT_CRITICAL;
                    } else if (nameLocale != null && nameLocale.equals("WARNING")) {
                        resId = R.string.NOTIFICATION_ALARM_COUNT_WARNING;
                    }
                    message = context.getString(resId);
                    break;
                }
                case "App\\Notifications\\Pay":
                    // A payment type that is missing or not recognized matches no case, so the Pay
                    // notification then has an empty message.
                    switch (paymentType) {
                        case "card":
                            message = String.format(
                                context.getString(R.string.NOTIFICATION_ACCOUNT_PAY_CARD),
                                paymentPrice, pamentCardPan);
                            break;
                        case "paid":
                            message = String.format(
                                context.getString(R.string.NOTIFICATION_ACCOUNT_LICENSE_WAS_PAID),
                                paymentPrice);
                            break;
                        case "charge":
                            message = String.format(
                                context.getString(R.string.NOTIFICATION_ACCOUNT_LICENSE_WAS_CHARGE),
                                paymentPrice);
                            break;
                        case "expired_warning":
                            // Takes two arguments: the day count as text, and the plural word for
                            // it chosen by the device locale's rules. For example, days 3 gives
                            // "3" plus the plural form for three.
                            message = String.format(
                                context.getString(R.string.NOTIFICATION_ACCOUNT_LICENSE_EXPIRED_WARNING),
                                String.valueOf(daysRemaining),
                                context.getResources().getQuantityString(R.plurals.days, daysRemaining));
                            break;
                        case "expired":
                            message = context.getString(R.string.NOTIFICATION_ACCOUNT_LICENSE_EXPIRED);
                            break;
                    }
                    break;
                case "App\\Notifications\\PaymentSubscriptionCancel":
                    message = context.getString(R.string.NOTIFICATION_PAYMENT_SUBSCRIPTION_CANCEL);
                    break;
                case "App\\Notifications\\PaymentCardDeleted":
                    message = String.format(
                        context.getString(R.string.NOTIFICATION_PAYMENT_CARD_DELETED),
                        pamentCardPan);
                    break;
                case "App\\Notifications\\PaymentCardDefaultChange":
                    message = String.format(
                        context.getString(R.string.NOTIFICATION_PAYMENT_CARD_DEFAULT_CHANGE),
                        pamentCardPan);
                    break;
                case "App\\Notifications\\RecurrentPaymentFail":
                    // Each recognized loc_key picks the resource of the same name and inserts the
                    // card number. An unknown key leaves the message empty.
                    switch (locKey) {
                        case "NOTIFICATION_RPF_DCL_CRD_ISS":
                            message = String.format(
                                context.getString(R.string.NOTIFICATION_RPF_DCL_CRD_ISS),
                                pamentCardPan);
                            break;
                        case "NOTIFICATION_RPF_EXP_CRD":
                            message = String.format(
                                context.getString(R.string.NOTIFICATION_RPF_EXP_CRD),
                                pamentCardPan);
                            break;
                        case "NOTIFICATION_RPF_INS_FNDS":
                            message = String.format(
                                context.getString(R.string.NOTIFICATION_RPF_INS_FNDS),
                                pamentCardPan);
                            break;
                        case "NOTIFICATION_RPF_INV_CRD":
                            message = String.format(
                                context.getString(R.string.NOTIFICATION_RPF_INV_CRD),
                                pamentCardPan);
                            break;
                        case "NOTIFICATION_RPF_EXC_WTH_FRQ":
                            message = String.format(
                                context.getString(R.string.NOTIFICATION_RPF_EXC_WTH_FRQ),
                                pamentCardPan);
                            break;
                        case "NOTIFICATION_RPF_THR_DS_FL":
                            message = String.format(
                                context.getString(R.string.NOTIFICATION_RPF_THR_DS_FL),
                                pamentCardPan);
                            break;
                        case "NOTIFICATION_RPF_RST_CRD":
                            message = String.format(
                                context.getString(R.string.NOTIFICATION_RPF_RST_CRD),
                                pamentCardPan);
                            break;
                        case "NOTIFICATION_RPF_TRNS_PROC":
                            message = String.format(
                                context.getString(R.string.NOTIFICATION_RPF_TRNS_PROC),
                                pamentCardPan);
                            break;
                        case "NOTIFICATION_RPF_OTHER":
                            message = String.format(
                                context.getString(R.string.NOTIFICATION_RPF_OTHER),
                                pamentCardPan);
                            break;
                    }
                    break;
                case "App\\Notifications\\PaymentCardVerificationStatus":
                    // Only the OK status inserts the card number. The failure statuses use their
                    // resource text as is, so any placeholder in it is removed below.
                    switch (locKey) {
                        case "NOTIFICATION_PCVS_DCL_CRD_ISS":
                            message = context.getString(R.string.NOTIFICATION_PCVS_DCL_CRD_ISS);
                            break;
                        case "NOTIFICATION_PCVS_EXP_CRD":
                            message = context.getString(R.string.NOTIFICATION_PCVS_EXP_CRD);
                            break;
                        case "NOTIFICATION_PCVS_INS_FNDS":
                            message = context.getString(R.string.NOTIFICATION_PCVS_INS_FNDS);
                            break;
                        case "NOTIFICATION_PCVS_INV_CRD":
                            message = context.getString(R.string.NOTIFICATION_PCVS_INV_CRD);
                            break;
                        case "NOTIFICATION_PCVS_EXC_WTH_FRQ":
                            message = context.getString(R.string.NOTIFICATION_PCVS_EXC_WTH_FRQ);
                            break;
                        case "NOTIFICATION_PCVS_THR_DS_FL":
                            message = context.getString(R.string.NOTIFICATION_PCVS_THR_DS_FL);
                            break;
                        case "NOTIFICATION_PCVS_RST_CRD":
                            message = context.getString(R.string.NOTIFICATION_PCVS_RST_CRD);
                            break;
                        case "NOTIFICATION_PCVS_TRNS_PROC":
                            message = context.getString(R.string.NOTIFICATION_PCVS_TRNS_PROC);
                            break;
                        case "NOTIFICATION_PCVS_OTHER":
                            message = context.getString(R.string.NOTIFICATION_PCVS_OTHER);
                            break;
                        case "NOTIFICATION_PCVS_OK":
                            message = String.format(
                                context.getString(R.string.NOTIFICATION_PCVS_OK),
                                pamentCardPan);
                            break;
                    }
                    break;
            }

            // Удаляем все варианты плейсхолдеров
            message = message.replace("%s", "");
            // Only these four exact spellings are removed. Texts taken with getString alone, such
            // as MainDevice or the card failure statuses, lose them, while %d or %4$s would stay.
            // The strip also deletes these sequences from inserted values, so a name containing %s
            // loses it too.
            message = message.replace("%1$s", "");
            message = message.replace("%2$s", "");
            message = message.replace("%3$s", "");

            return message;
        } catch (Exception e) {
            // Any exception, whether from JSON parsing, a missing format argument or a null type,
            // is printed and becomes an empty message instead of reaching the caller.
            e.printStackTrace();
            return "";
        }
    }
}
