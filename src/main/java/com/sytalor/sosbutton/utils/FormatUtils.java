package com.sytalor.sosbutton.utils;

import android.content.Context;

import com.sytalor.sosbutton.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.HttpException;

public class FormatUtils {

    /**
     * Parses value with dbFormat and writes it with userFormat. A null value gives null; text that
     * does not parse is returned unchanged.
     */
    public static String formatDate(String value, SimpleDateFormat dbFormat, SimpleDateFormat userFormat) {
        if (value == null) {
            return null;
        }
        try {
            Date date = dbFormat.parse(value);
            return userFormat.format(date);
        } catch (Exception e) {
            return value;
        }
    }

    /**
     * Parses value with dbFormat and writes the date, a space and the time, for example
     * "05.03.24 14:30". A null value gives null; text that does not parse is returned unchanged.
     */
    public static String formatDate(String value, SimpleDateFormat dbFormat, SimpleDateFormat dateFormat, SimpleDateFormat timeFormat) {
        if (value == null) {
            return null;
        }
        try {
            Date date = dbFormat.parse(value);
            return dateFormat.format(date) + " " + timeFormat.format(date);
        } catch (Exception e) {
            return value;
        }
    }

    /**
     * The path of the request an HTTP error answered, for the event log. Null for any other
     * throwable.
     */
    public static String getPath(Throwable error) {
        if (!(error instanceof HttpException)) {
            return null;
        }
        try {
            return ((HttpException) error).response().raw().request().url().encodedPath();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The shown name of a tariff mode ("free", "lite" or "full"). Any other mode, null included,
     * is returned as it is.
     */
    public static String getModeName(Context context, String mode) {
        if (mode == null) {
            return null;
        }
        switch (mode) {
            case "free":
                return context.getString(R.string.TEXT_SUBSRIBTION_ECONOM);
            case "lite":
                return context.getString(R.string.TEXT_SUBSRIBTION_LITE);
            case "full":
                return context.getString(R.string.TEXT_SUBSRIBTION_FULL);
            default:
                return mode;
        }
    }
}
