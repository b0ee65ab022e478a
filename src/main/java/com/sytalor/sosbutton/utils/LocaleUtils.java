/*
 * Maps the current configuration locale to language codes. getLanguageCode gives a normalized code
 * that also tells Chinese scripts apart. getSupportedLanguage narrows the locale to "ru", "uk" or
 * "en". Both return null for a null context and "en" if reading the locale throws before a
 * language is read.
 */
package com.sytalor.sosbutton.utils;

import android.content.Context;

import java.util.Locale;

public class LocaleUtils {

    public static String getLanguageCode(Context context) {
        if (context == null) {
            return null;
        }
        String languageName = "en";
        try {
            Locale locale = context.getResources().getConfiguration().locale;
            // If a later step throws, the raw language read here is returned unchanged.
            languageName = locale.getLanguage();

            String country = locale.getCountry().toLowerCase();
            String script = locale.getScript().toLowerCase();
            // Norwegian "nb" and "nn" both collapse to "no". The older ISO codes "in" and "iw"
            // become "id" and "he".
            if (languageName.equals("nb") || languageName.equals("nn")) {
                languageName = "no";
            }
            if (languageName.equals("in")) {
                languageName = "id";
            }
            if (languageName.equals("iw")) {
                languageName = "he";
            }
            // The script wins over the country, so zh-Hant-CN gives "zh_hant". With no script, the
            // country decides, so zh-SG gives "zh_hans". With any other country, or none, the
            // switch falls through and plain "zh" is returned.
            if (languageName.equals("zh")) {
                switch (script) {
                    case "hans":
                        return "zh_hans";
                    case "hant":
                        return "zh_hant";
                    default:
                        switch (country) {
                            case "cn":
                            case "sg":

                                return "zh_hans";
                            case "hk":
                            case "tw":
                            case "mo":
                                return "zh_hant";
                        }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return languageName;
    }

    public static String getSupportedLanguage(Context context) {
        if (context == null) {
            return null;
        }
        String languageName = "en";
        try {
            Locale locale = context.getResources().getConfiguration().locale;
            languageName = locale.getLanguage();
            // No normalization happens here, so "de" becomes "en" while "uk" stays "uk".
            if (!languageName.equals("ru") && !languageName.equals("uk")) {
                languageName = "en";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return languageName;
    }
}
