/*
 * Checks the notification list. Registering a button and one payment failure added on the server
 * give a badge of two. Opening the list shows both descriptions, the later one first, and marks
 * them read on the server, after which the menu and tab badges hide.
 */
package com.sytalor.sosbutton.ui.category;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.google.gson.JsonParser;
import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.ui.main.MainScreenTest;

import java.util.Arrays;

import org.junit.Test;

public class NotificationsFragmentTest extends MainScreenTest {

    @Test
    public void notificationsAreListedAndMarkedReadOnOpen() throws Exception {
        signIn();
        await(repository().registerButton("Keys", "356938035643809", null, null, "physical"));
        // The card number in the payload is filled into the text chosen by loc_key.
        server.addNotification(PHONE, "App\\Notifications\\RecurrentPaymentFail", JsonParser.parseString("{\"loc_key\":\"NOTIFICATION_RPF_DCL_CRD_ISS\",\"payment\":{\"card_pan\":\"4111\"}}").getAsJsonObject());
        open();
        tab(R.id.tab_other);
        waitTop(MenuFragment.class);
        waitFor(() -> text(R.id.badge).equals("2"));
        click(R.id.notification);
        waitTop(NotificationsFragment.class);
        waitFor(() -> rows(R.id.desc).equals(Arrays.asList("Payment from card 4111 declined by the bank.", "Button \"Keys\" added.")));
        // Reading happens on the server, so it is polled until no notification has a null read_at.
        waitFor(() -> !server.snapshot(PHONE).get("notifications").toString().contains("\"read_at\":null"));
        click(R.id.back);
        waitTop(MenuFragment.class);
        waitFor(() -> view(R.id.badge_layout).getVisibility() == View.GONE);
        // The tab's badge hides too, not just the menu's.
        assertEquals(View.GONE, main.findViewById(R.id.tabs).findViewById(R.id.badge_layout).getVisibility());
    }
}
