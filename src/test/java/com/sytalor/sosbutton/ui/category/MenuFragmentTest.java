/*
 * Drives the menu tab. Twelve unread notifications on the server set its badge. The call rows
 * start dial intents and show their numbers formatted. The terms, balance and notification rows
 * each open their fragment, and back returns to the menu.
 */
package com.sytalor.sosbutton.ui.category;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.ui.main.MainScreenTest;

import org.junit.Test;

public class MenuFragmentTest extends MainScreenTest {

    @Test
    public void menuShowsBadgeOpensItsScreensAndDialsTheCentres() throws Exception {
        signIn();
        // Twelve notifications of one type, with empty payloads, since only their count matters
        // here.
        for (int i = 0; i < 12; i++) server.addNotification(PHONE, "App\\Notifications\\MainDevice", new JsonObject());
        open();
        tab(R.id.tab_other);
        waitTop(MenuFragment.class);
        // counts above nine read "9+", here and on the tab
        waitFor(() -> text(R.id.badge).equals("9+"));
        // The badge layout shows once the count is above zero.
        assertEquals(View.VISIBLE, view(R.id.badge_layout).getVisibility());
        assertEquals("9+", ((TextView) main.findViewById(R.id.tabs).findViewById(R.id.badge)).getText().toString());

        click(R.id.call_sos);
        // ACTION_DIAL only opens the dialer, so it needs no call permission.
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0445550101", dial.getDataString());
        // The shown number is the dialled one, grouped for reading.
        assertEquals("(044) 555 01 01", text(R.id.phone_sos));
        click(R.id.call_support);
        assertEquals("tel:0445550102", shadowOf(main).getNextStartedActivity().getDataString());
        assertEquals("(044) 555 01 02", text(R.id.phone_support));

        click(R.id.terms);
        waitTop(TermsFragment.class);
        assertEquals("Terms of use", text(R.id.header_title));
        // The terms URL carries the language of the English locale.
        assertEquals("https://alerts.example/oferta?lang=en", shadowOf((WebView) view(R.id.terms_webview)).getLastLoadedUrl());
        click(R.id.back);
        waitTop(MenuFragment.class);
        click(R.id.balance);
        waitTop(BalanceFragment.class);
        click(R.id.back);
        waitTop(MenuFragment.class);
        click(R.id.notification);
        waitTop(NotificationsFragment.class);
    }
}
