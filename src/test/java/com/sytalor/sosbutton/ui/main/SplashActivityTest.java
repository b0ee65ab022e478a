/*
 * Opens the launcher again after each change to stored or server state and checks where it routes.
 * The first test steps the account through tutorial, login, payment mode, main button and demo
 * alarm; the second seeds the legacy key-value table before the first launch.
 */
package com.sytalor.sosbutton.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;

import com.sytalor.sosbutton.core.RkStorageHelper;
import com.sytalor.sosbutton.ui.auth.ScreenTest;

import org.junit.Test;

/** The launcher routes by what is stored, and closes itself. */
public class SplashActivityTest extends ScreenTest {

    private String route() throws Exception {
        Activity splash = open(SplashActivity.class, null);
        assertTrue(splash.isFinishing());
        return nextName(splash);
    }

    @Test
    public void routesByAccountTariffMainButtonAndDemo() throws Exception {
        assertEquals("OnboardingActivity", route());
        repository().setTutorialComplete(true);
        assertEquals("LoginActivity", route());

        login(PHONE);
        assertEquals("ChoosePaymentModeActivity", route());
        await(repository().setPaymentMode("free"));
        // Each server change is followed by a fresh account fetch, since the route is taken from
        // what is stored.
        await(repository().requestAccountFromApi());
        assertEquals("CreateButtonActivity", route());

        // Registers a virtual button and makes its server id the main button.
        int id = await(repository().registerButton("Me", null, PHONE, null, "virtual")).payload.getId();
        await(repository().setMainButton(id));
        await(repository().requestAccountFromApi());
        assertEquals("DemoSosActivity", route());
        await(repository().enableDemoAlarm());
        await(repository().requestAccountFromApi());
        assertEquals("MainActivity", route());
    }

    @Test
    public void theFirstStartReadsTheLegacyStoreBeforeRouting() throws Exception {
        ContentValues row = new ContentValues();
        row.put("key", "isOnboardingShown");
        row.put("value", "true");
        // A legacy row marking onboarding as shown sends the first launch to login instead of
        // onboarding.
        RkStorageHelper.getInstance(app).getDatabase().insertOrThrow("catalystLocalStorage", null, row);
        assertEquals("LoginActivity", route());
    }
}
