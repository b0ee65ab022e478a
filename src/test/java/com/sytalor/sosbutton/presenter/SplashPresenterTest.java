/*
 * Checks the order of screens the splash presenter picks as the account's state moves forward.
 * Each route() call builds a new presenter from the shared repository, attaches a recording
 * ItemView and returns the navigation calls joined by '|'. The tests change repository state
 * between calls, so each assertion reflects only the state set before it.
 */
package com.sytalor.sosbutton.presenter;

import static org.junit.Assert.assertEquals;

import com.sytalor.sosbutton.lifecycle.PresenterTest;
import com.sytalor.sosbutton.navigation.ItemView;

import org.junit.Test;

/** The launcher's routing decision, as SplashActivity (an ItemView) asks for it on attach. */
public class SplashPresenterTest extends PresenterTest {

    private String route() {
        // Cleared so a route reports only this attach's calls; two calls in one attach would read
        // as 'a|b'.
        calls.clear();
        SplashPresenterFactory.create(repository()).attachView(view(ItemView.class));
        return String.join("|", calls);
    }

    @Test
    public void withoutAnAccountOnboardingComesFirstThenLogin() {
        assertEquals("openOnboarding", route());
        repository().setTutorialComplete(true);
        assertEquals("openLogin", route());
    }

    @Test
    public void anAccountGoesToCreateButtonThenDemoSosThenMain() throws Exception {
        login("380501234567");
        assertEquals("openCreateButton", route());

        int id = await(repository().registerButton("Me", null, "380501234567", null, "virtual")).payload.getId();
        await(repository().setMainButton(id));
        await(repository().requestAccountFromApi());
        assertEquals("openDemoSos", route());
        repository().setDemoTutorialShown(true);
        assertEquals("openMain", route());

        // Puts the demo flag back to unshown and instead enables a demo alarm, refreshed from the
        // server; the route must still be main.
        repository().setDemoTutorialShown(false);
        await(repository().enableDemoAlarm());
        await(repository().requestAccountFromApi());
        assertEquals("openMain", route());
    }
}
