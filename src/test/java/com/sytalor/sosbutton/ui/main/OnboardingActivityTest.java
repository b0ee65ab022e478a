/*
 * Walks the onboarding pager to the login screen as a user would: it waits for the repository's
 * summary, taps next to reach the tariff page and checks its rows, then checks that the tutorial
 * flag is set only once the final next opens login and closes onboarding.
 */
package com.sytalor.sosbutton.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.ui.auth.ScreenTest;

import org.junit.Test;

/** Four pages, the third the tariffs of payment/settings; closing marks onboarding shown. */
public class OnboardingActivityTest extends ScreenTest {

    private static String shown(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void pagesThroughTheTariffTableToLogin() throws Exception {
        Activity screen = open(OnboardingActivity.class, null);
        waitFor(() -> repository().requestSummary() != null);
        ViewPager pager = screen.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        tap(screen, R.id.next);
        tap(screen, R.id.next);
        // Two taps from page 0 land on page 2, the tariff page.
        assertEquals(2, pager.getCurrentItem());
        // Each row joins the econom, lite and full cells with single spaces, so "1 2 5" reads as
        // econom 1, lite 2, full 5.
        assertEquals("1 2 5", shown(screen, R.id.econom_device) + " " + shown(screen, R.id.lite_device) + " " + shown(screen, R.id.full_device));
        assertEquals("1 3 10", shown(screen, R.id.econom_alarm) + " " + shown(screen, R.id.lite_alarm) + " " + shown(screen, R.id.full_alarm));
        assertEquals("99 199 399", shown(screen, R.id.econom_cost) + " " + shown(screen, R.id.lite_cost) + " " + shown(screen, R.id.full_cost));
        assertEquals("49 39 29", shown(screen, R.id.econom_add_device) + " " + shown(screen, R.id.lite_add_device) + " " + shown(screen, R.id.full_add_device));
        assertEquals("150 120 90", shown(screen, R.id.econom_add_alarm) + " " + shown(screen, R.id.lite_add_alarm) + " " + shown(screen, R.id.full_add_alarm));

        tap(screen, R.id.next);
        // On the last page the flag must still be unset; only leaving onboarding sets it.
        assertFalse(repository().isTutorialComplete());
        tap(screen, R.id.next);
        assertEquals("LoginActivity", nextName(screen));
        assertTrue(screen.isFinishing());
        assertTrue(repository().isTutorialComplete());
    }
}
