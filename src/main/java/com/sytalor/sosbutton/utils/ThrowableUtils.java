/*
 * Flattens a Throwable into one line: the localized message, then " | class = ", then " | cause =
 * " when a cause exists. For example, IOException("timeout") with no cause gives "timeout | class
 * = class java.io.IOException". A null message makes the line start with the class part, and null
 * input returns null.
 */
package com.sytalor.sosbutton.utils;

public class ThrowableUtils {

    public static String describeThrowable(Throwable error) {
        if (error == null) {
            return null;
        }
        String clazz = error.getClass().toString();
        String description = error.getLocalizedMessage();
        String cause = null;

        if (error.getCause() != null){
            cause = error.getCause().toString();
        }

        String result = "";
        if (description != null) {
            result = description;
        }
        if (clazz != null) {
            result += " | class = " + clazz;
        }
        if (cause != null) {
            result += " | cause = " + cause;
        }
        return result;
    }
}
