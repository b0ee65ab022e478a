/*
 * Sends each app event to Firebase Analytics and to the Facebook app events logger, and publishes
 * user and device attributes as Firebase user properties. Both loggers are created in the
 * constructor, and a null logger is skipped by every method. Each backend call has its own
 * try/catch, so a failure in one backend still lets the other receive the event. logUserProperties
 * reads the current account from the shared SosRepository, so it reports whatever account that
 * repository holds at call time.
 */
package com.sytalor.sosbutton.core;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.data.model.AccountSummary;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Locale;
import java.util.TimeZone;

public class AnalyticsTracker {

    /**
     * Shared repository, read only by logUserProperties to get the current account.
     */
    private SosRepository appState;

    private FirebaseAnalytics firebaseAnalytics;

    private AppEventsLogger facebookLogger;

    /**
     * Kept for resource lookups in logUserProperties: the locale and the isTablet flag.
     */
    private Context context;

    /**
     * Fields are assigned in order, so if the Firebase lookup throws, facebookLogger is never
     * created and stays null; the exception is only printed.
     */
    AnalyticsTracker(Context context, SosRepository appState) {
        try {
            this.context = context;
            this.appState = appState;
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            facebookLogger = AppEventsLogger.newLogger(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a parameterless event with the same name to both backends.
     */
    void logEvent(String eventName) {
        if (firebaseAnalytics != null) {
            try {
                firebaseAnalytics.logEvent(eventName, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (facebookLogger != null) {
            try {
                facebookLogger.logEvent(eventName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The sign-in method string goes into Firebase's METHOD parameter and into Facebook's
     * registration-method parameter on a fb_mobile_login event.
     */
    void logLogin(String method) {
        if (firebaseAnalytics != null) {
            try {
                Bundle bundle = new Bundle();

                bundle.putString(FirebaseAnalytics.Param.METHOD, method);

                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (facebookLogger != null) {
            try {
                Bundle bundle = new Bundle();

                bundle.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, method);

                facebookLogger.logEvent("fb_mobile_login", bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * value is a decimal string such as "149.00". Firebase receives it unchanged as a string,
     * while Facebook needs it as a BigDecimal, so a null or non-numeric value makes only the
     * Facebook half fail, after the Firebase purchase has already been logged.
     */
    void logPurchase(String value, String deviceTitle, String alarmModeTitle) {
        if (firebaseAnalytics != null) {
            try {
                Bundle bundle = new Bundle();

                bundle.putString(FirebaseAnalytics.Param.VALUE, value);
                // Currency is fixed to UAH here and in the Facebook call below.
                bundle.putString(FirebaseAnalytics.Param.CURRENCY, "UAH");

                Bundle item = new Bundle();

                item.putString(FirebaseAnalytics.Param.ITEM_ID, "1");
                item.putString(FirebaseAnalytics.Param.ITEM_NAME, deviceTitle);
                item.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, alarmModeTitle);
                item.putString(FirebaseAnalytics.Param.ITEM_BRAND, deviceTitle);

                // Firebase takes ITEMS as an array of item bundles; the purchase always carries
                // exactly one item, with id "1".
                bundle.putParcelableArray(FirebaseAnalytics.Param.ITEMS, new Parcelable[]{item});

                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE, bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (facebookLogger != null) {
            try {
                Bundle bundle = new Bundle();

                bundle.putString("type", deviceTitle);
                bundle.putString("mode", alarmModeTitle);

                // new BigDecimal("149.00") keeps scale 2; a null value throws NullPointerException
                // and "abc" throws NumberFormatException, both caught below.
                facebookLogger.logPurchase(new BigDecimal(value), Currency.getInstance("UAH"), bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    void logSignUp() {
        if (firebaseAnalytics != null) {
            try {
                Bundle bundle = new Bundle();

                // Sign-up is always reported with method "phone", on both backends.
                bundle.putString(FirebaseAnalytics.Param.SIGN_UP_METHOD, "phone");

                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (facebookLogger != null) {
            try {
                Bundle bundle = new Bundle();

                bundle.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, "phone");

                facebookLogger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    void logTutorialStart() {
        if (firebaseAnalytics != null) {
            try {
                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.TUTORIAL_BEGIN, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (facebookLogger != null) {
            try {
                facebookLogger.logEvent("fb_mobile_tutorial_start");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    void logTutorialComplete() {
        if (firebaseAnalytics != null) {
            try {
                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.TUTORIAL_COMPLETE, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (facebookLogger != null) {
            try {
                facebookLogger.logEvent("fb_mobile_tutorial_completion");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On the Firebase side this calls resetAnalyticsData, which clears its locally stored
     * analytics data and app instance id; on the Facebook side it sends queued events.
     */
    public void flush() {
        if (firebaseAnalytics != null) {
            try {
                firebaseAnalytics.resetAnalyticsData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (facebookLogger != null) {
            try {
                facebookLogger.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The activity only gates the call and is not passed on; name is reported as both the screen
     * name and the screen class.
     */
    void logScreenView(Activity context, String name) {
        if (firebaseAnalytics != null && context != null ) {
            try {
                Bundle bundle = new Bundle();

                bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, name);
                bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, name);

                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    void logUserProperties() {
        if (firebaseAnalytics != null) {
            try {

                // With no stored account only user_exists=false is set, and account properties set
                // earlier keep their last values.
                AccountSummary account = appState.getAccount();

                boolean isUserSignedIn = account != null;

                firebaseAnalytics.setUserProperty("user_exists", String.valueOf(isUserSignedIn));

                if (isUserSignedIn) {
                    firebaseAnalytics.setUserProperty("user_status", account.status);
                    firebaseAnalytics.setUserProperty("user_mode", account.mode);
                    firebaseAnalytics.setUserProperty("user_next_mode", account.nextMode);
                    firebaseAnalytics.setUserProperty("user_alarm_enabled", String.valueOf(account.alarmEnabled));
                    firebaseAnalytics.setUserProperty("user_debt", String.valueOf(account.isInDebt()));
                    firebaseAnalytics.setUserProperty("user_master", String.valueOf(account.isMaster()));
                    firebaseAnalytics.setUserProperty("user_set_payment_mode", String.valueOf(account.isTariffSet()));
                    firebaseAnalytics.setUserProperty("user_has_main_device", String.valueOf(account.hasMainDeviceId()));

                }

                Locale locale = context.getResources().getConfiguration().locale;
                String timeZone = TimeZone.getDefault().getID();
                // The build code is a fixed 105, reported as "build_105".
                String buildVersion = String.valueOf(105);
                String osVersion = String.valueOf(Build.VERSION.SDK_INT);

                // '/' and '.' become '_' in these values, e.g. time zone "Europe/Kyiv" becomes
                // "Europe_Kyiv" and SDK level 33 becomes "os_33".
                String modelFiltered = Build.MODEL.replace("/", "_").replace(".", "_");
                String osVersionFiltered = osVersion.replace("/", "_").replace(".", "_");
                String timeZoneFiltered = timeZone.replace("/", "_").replace(".", "_");
                String osVersionName = "os_".concat(osVersionFiltered);
                String buildVersionName = "build_".concat(buildVersion);

                firebaseAnalytics.setUserProperty("device_platform", "android");
                firebaseAnalytics.setUserProperty("device_lang", locale.getLanguage());
                firebaseAnalytics.setUserProperty("device_timezone", timeZoneFiltered);
                firebaseAnalytics.setUserProperty("device_version_code", buildVersionName);
                firebaseAnalytics.setUserProperty("device_vendor", Build.MANUFACTURER);
                firebaseAnalytics.setUserProperty("device_model", modelFiltered);
                firebaseAnalytics.setUserProperty("device_os_version", osVersionName);
                // The tablet flag is read from the R.bool.isTablet resource for the current
                // configuration.
                firebaseAnalytics.setUserProperty("device_is_tablet", String.valueOf(context.getResources().getBoolean(R.bool.isTablet)));
                firebaseAnalytics.setUserProperty("device_package_name", "sosbutton");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
