/*
 * Tests of the main screen's tab host against the test server. The first test checks that the
 * unread count is mirrored in the tab badge and the menu, and that logout ends the session on the
 * server, whether the user confirms it or an "expired_token_logout" broadcast forces it. The
 * second checks that a screen opened from a tab goes onto the back stack over that tab and is
 * dropped when the user switches tabs.
 */
package com.sytalor.sosbutton.ui.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.storage.prefs.ParentalControlPrefs;
import com.sytalor.sosbutton.ui.auth.LoginActivity;
import com.sytalor.sosbutton.ui.category.ButtonsFragment;
import com.sytalor.sosbutton.ui.category.MenuFragment;
import com.sytalor.sosbutton.ui.category.NotificationsFragment;
import com.sytalor.sosbutton.ui.category.SosFragment;

import org.junit.Test;

public class MainActivityTest extends MainScreenTest {

    @Test
    public void tabsShowUnreadBadgeAndLogoutReturnsToLogin() throws Exception {
        signIn();
        // Two unread notifications, so both badges must read "2".
        server.addNotification(PHONE, "App\\Notifications\\MainDevice", new JsonObject());
        server.addNotification(PHONE, "App\\Notifications\\MainDevice", new JsonObject());
        open();
        waitTop(SosFragment.class);
        View badge = main.findViewById(R.id.tabs).findViewById(R.id.badge_layout);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("2", ((android.widget.TextView) badge.findViewById(R.id.badge)).getText().toString());
        tab(R.id.tab_button);
        waitTop(ButtonsFragment.class);
        tab(R.id.tab_other);
        waitTop(MenuFragment.class);
        assertEquals("2", text(R.id.badge));

        // The token is kept before logout so it can be tried again afterwards; a 401 from v2/me
        // shows the server revoked it rather than the app merely forgetting it.
        String token = new ParentalControlPrefs(app).getAuthToken();
        click(R.id.logout);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(main::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        waitFor(() -> !repository().isLoggedIn());
        assertEquals(401, status("GET", "v2/me", token, null));

        // a forced logout (push or a refused token refresh) ends the session the same way
        signIn();
        open();
        // The token is read after open() so it is the one issued by this second sign-in.
        token = new ParentalControlPrefs(app).getAuthToken();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("expired_token_logout"));
        waitFor(main::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        waitFor(() -> !repository().isLoggedIn());
        assertEquals(401, status("GET", "v2/me", token, null));
    }

    @Test
    public void screensOpenedFromATabStackOverItAndGoWithIt() throws Exception {
        signIn();
        open();
        tab(R.id.tab_other);
        waitTop(MenuFragment.class);
        click(R.id.notification);
        waitTop(NotificationsFragment.class);
        // Back from a screen opened on a tab returns to that tab's fragment.
        main.onBackPressed();
        waitTop(MenuFragment.class);
        click(R.id.notification);
        waitTop(NotificationsFragment.class);
        tab(R.id.tab_sos);
        waitTop(SosFragment.class);
        // Switching tabs clears the back stack and leaves only the new tab's fragment, so the
        // notifications screen does not stay behind it.
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(1, main.getSupportFragmentManager().getFragments().size());
    }
}
