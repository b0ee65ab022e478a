/*
 * Signs in with a link code from another phone of the account instead of an SMS. linkCode signs in
 * as PHONE, asks the repository for a code, then clears the session so the screen starts signed
 * out. LoginCodeActivity takes the code typed or from a ZXing scan result, and needs the terms
 * accepted before it sends; the terms answer flows back through ScreenTest's answer. Success
 * routes to CreateButtonActivity.
 */
package com.sytalor.sosbutton.ui.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.client.android.Intents;
import com.sytalor.sosbutton.R;

import org.junit.Test;

/** A link code from another phone of the account (v2/user/login-code), typed or scanned. */
public class LoginCodeActivityTest extends ScreenTest {

    /** The other phone signs in and asks for a code; this phone then holds no account. */
    private String linkCode() throws Exception {
        login(PHONE);
        // The code must be requested while signed in; clearing the session afterwards leaves it
        // valid on the server.
        String code = await(repository().requestLinkCode()).code;
        repository().clearSessionData();
        return code;
    }

    /** The terms screen opens; the user answers with the button. */
    private void terms(Activity screen, int answer) throws Exception {
        Intent opened = next(screen);
        // Checks that the started screen is the terms screen, not merely some screen.
        assertEquals(TermsActivity.class.getName(), opened.getComponent().getClassName());
        Activity terms = follow(opened);
        tap(terms, answer);
        answer(screen, opened, terms);
    }

    @Test
    public void aTypedCodeWaitsForTheTermsThenSignsIn() throws Exception {
        String code = linkCode();
        Activity screen = open(LoginCodeActivity.class, null);
        // Typing a full code is enough to open the terms.
        type(screen, R.id.code, code);
        terms(screen, R.id.button_decline); // declined: nothing is sent, send asks again
        tap(screen, R.id.send);
        terms(screen, R.id.button_accept);
        assertEquals("CreateButtonActivity", nextName(screen));
        assertTrue(repository().isLoggedIn());
        // An account joined by a link code is not the master one.
        assertFalse(repository().getAccount().isMaster());
    }

    @Test
    public void aScanNeedsTheTermsAndAWrongCodeShowsTheError() throws Exception {
        String code = linkCode();
        Activity screen = open(LoginCodeActivity.class, null);
        tap(screen, R.id.scan);
        // Scanning before the terms are accepted shows only an alert and starts no scan.
        assertEquals(text(R.string.alert_notaccepted_terms), dialog());
        tap(screen, R.id.text_terms_layout);
        terms(screen, R.id.button_accept);

        tap(screen, R.id.scan);
        // Scan asks for a permission first; the scan intent is started only after grant answers
        // the system screen.
        grant(screen);
        Intent scan = next(screen);
        assertEquals(Intents.Scan.ACTION, scan.getAction());
        // A scanned value that cannot match the real code is reported as expired and leaves the
        // phone signed out.
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, code.equals("000000") ? "111111" : "000000"));
        waitFor(() -> text(R.string.text_login_code_expired).equals(dialog()));
        assertFalse(repository().isLoggedIn());
        // The same scan intent is answered again, now with the right code.
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, code));
        assertEquals("CreateButtonActivity", nextName(screen));
    }
}
