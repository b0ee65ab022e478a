/*
 * One long test walks sign-up, logout, login, tutorial, purchase, a screen view and a custom event
 * in order, checking after each step what reached the Firebase and Facebook recorders. Both
 * recorders are static lists, so they are cleared first to drop events from earlier tests in the
 * same JVM. Lookups read from the newest event backwards, so a name logged twice is checked by its
 * latest params.
 */
package com.sytalor.sosbutton.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sytalor.sosbutton.lifecycle.PresenterTest;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The analytics events the repository logs as the app's screens and sign-in make them, in both sinks. */
public class AnalyticsTrackerTest extends PresenterTest {

    private static final String PHONE = "+380501234567";

    @Test
    public void signUpLoginTutorialPurchaseAndScreensReachFirebaseAndFacebook() throws Exception {
        FirebaseAnalytics.events.clear();
        FirebaseAnalytics.userProperties.clear();
        AppEventsLogger.events.clear();
        // Which event appears depends on the phone being new: this first login logs sign_up, the
        // second one below logs login.
        login(PHONE); // a new phone signs up
        assertEquals("phone", firebase("sign_up").getString("sign_up_method"));
        assertEquals("phone", facebook("fb_mobile_complete_registration").params.getString("fb_registration_method"));
        assertEquals("true", FirebaseAnalytics.userProperties.get("user_exists"));
        assertEquals("free", FirebaseAnalytics.userProperties.get("user_mode"));
        assertEquals("true", FirebaseAnalytics.userProperties.get("user_master"));
        assertEquals("android", FirebaseAnalytics.userProperties.get("device_platform"));

        await(repository().logout().toSingleDefault(true));
        // Polled with waitFor rather than asserted at once, giving later main-thread work time to
        // set user_exists to false.
        waitFor(() -> "false".equals(FirebaseAnalytics.userProperties.get("user_exists")));
        assertNull(FirebaseAnalytics.userProperties.get("user_mode"));
        login(PHONE); // the same phone logs in
        assertEquals("phone", firebase("login").getString("method"));
        assertEquals("phone", facebook("fb_mobile_login").params.getString("fb_registration_method"));

        repository().beginTutorial();
        repository().completeTutorial();
        // These lookups without assertions still test presence: each throws AssertionError when no
        // event of that name was logged.
        firebase("tutorial_begin");
        facebook("fb_mobile_tutorial_start");
        firebase("tutorial_complete");
        facebook("fb_mobile_tutorial_completion");

        // The value "0" should come back as the Firebase value and as a Facebook valueToSum of
        // 0.0, and "full" as the item category.
        repository().logPurchase("0", "card", "full"); // as the card and code payment screens log it
        assertEquals("0", firebase("purchase").getString("value"));
        assertEquals("full", ((Bundle) firebase("purchase").getParcelableArray("items")[0]).getString("item_category"));
        AppEventsLogger.LoggedEvent paid = facebook("fb_mobile_purchase");
        assertEquals(0.0, paid.valueToSum, 1e-9);
        // The currency is not among the arguments passed in, so the repository supplies it.
        assertEquals("UAH", paid.params.getString("fb_currency"));

        repository().logScreenView(Robolectric.buildActivity(Activity.class).get(), "SosFragment");
        assertEquals("SosFragment", firebase("screen_view").getString("screen_name"));
        // A custom event name is expected unchanged in both sinks.
        repository().logAnalyticsEvent("sos_alr_loc_snd_srt");
        firebase("sos_alr_loc_snd_srt");
        facebook("sos_alr_loc_snd_srt");
    }

    /** The params of the last Firebase event of that name (fails when there is none). */
    private static Bundle firebase(String name) {
        for (int i = FirebaseAnalytics.events.size() - 1; i >= 0; i--) {
            FirebaseAnalytics.LoggedEvent e = FirebaseAnalytics.events.get(i);
            // An event logged without params yields an empty Bundle, so getString on it returns
            // null instead of throwing.
            if (e.name.equals(name)) return e.params == null ? new Bundle() : e.params;
        }
        throw new AssertionError("no Firebase event " + name);
    }

    private static AppEventsLogger.LoggedEvent facebook(String name) {
        for (int i = AppEventsLogger.events.size() - 1; i >= 0; i--) {
            if (AppEventsLogger.events.get(i).name.equals(name)) return AppEventsLogger.events.get(i);
        }
        throw new AssertionError("no Facebook event " + name);
    }
}
