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
        server.addNotification(PHONE, "App\\Notifications\\NewDevice", JsonParser.parseString("{\"name\":\"Keys\"}").getAsJsonObject());
        server.addNotification(PHONE, "App\\Notifications\\Battery", JsonParser.parseString("{\"name\":\"Keys\",\"level\":\"CRITICAL\"}").getAsJsonObject());
        open();
        tab(R.id.tab_other);
        waitTop(MenuFragment.class);
        waitFor(() -> text(R.id.badge).equals("2"));
        click(R.id.notification);
        waitTop(NotificationsFragment.class);
        waitFor(() -> rows(R.id.desc).equals(Arrays.asList("Battery of \"Keys\" is almost empty.", "Button \"Keys\" added.")));
        waitFor(() -> !server.snapshot(PHONE).get("notifications").toString().contains("\"read_at\":null"));
        click(R.id.back);
        waitTop(MenuFragment.class);
        waitFor(() -> view(R.id.badge_layout).getVisibility() == View.GONE);
        assertEquals(View.GONE, main.findViewById(R.id.tabs).findViewById(R.id.badge_layout).getVisibility());
    }
}
