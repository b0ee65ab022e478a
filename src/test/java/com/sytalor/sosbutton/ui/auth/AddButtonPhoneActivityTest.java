/*
 * Drives AddButtonPhoneActivity from the create-button screen. A phone other than the account's
 * gets an SMS code, and a wrong code shows the credentials error. A code delivered through the SMS
 * Retriever broadcast finishes the check, and the phone is handed back through each screen's
 * result. The account's own phone is returned at once, and no code is sent.
 */
package com.sytalor.sosbutton.ui.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.sytalor.sosbutton.R;

import org.junit.Test;

/** A button's phone, checked by an SMS code to it (devices/change-phone without, then with the code). */
public class AddButtonPhoneActivityTest extends ScreenTest {

    /**
     * The phone the button gets, different from the account's own.
     */
    private static final String OTHER = "380671112233";

    /** A phone signed in with a link code: its button's phone is not the account's, so it is asked for. */
    @Test
    public void aPhoneCheckedBySmsCodeFillsTheNewButtonsPhone() throws Exception {
        login(PHONE);
        String link = await(repository().requestLinkCode()).code;
        // Signing in again by the link code, not by SMS, is what leaves the account's phone
        // unconfirmed on this device.
        repository().clearSessionData();
        await(repository().loginFromCode(link));
        Activity create = open(CreateButtonActivity.class, null);
        tap(create, R.id.phone_container);
        Intent picker = next(create);
        Activity screen = follow(picker);
        type(screen, R.id.phone, "0671112233");
        tap(screen, R.id.send);
        Intent opened = next(screen);
        Activity verify = follow(opened);
        String code = server.lastCode(OTHER);
        // Types whichever six-digit code differs from the real one, so the entry is always wrong.
        type(verify, R.id.code, code.equals("000000") ? "111111" : "000000");
        waitFor(() -> text(R.string.ALERT_SIGNIN_WRONG_CREDENTIALS_ERROR).equals(dialog()));
        assertFalse(verify.isFinishing());
        // Delivers the real code the way the SMS Retriever would, inside a message the screen
        // reads the code from.
        app.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> SOS code: " + code));
        waitFor(verify::isFinishing);
        // Results are passed back by hand, innermost first: verify to the phone screen, then the
        // phone screen to the create screen.
        answer(screen, opened, verify);
        answer(create, picker, screen);
        assertEquals(OTHER, ((TextView) create.findViewById(R.id.phone)).getText().toString());
        assertTrue(server.snapshot(PHONE).get("verified_phones").toString().contains(OTHER));
    }

    @Test
    public void theAccountsOwnPhoneNeedsNoCode() throws Exception {
        login(PHONE);
        String loginCode = server.lastCode(PHONE);
        Activity screen = open(AddButtonPhoneActivity.class, AddButtonPhoneActivity.createIntent(app, false));
        // The leading '+' is typed in but is absent from the returned phone.
        type(screen, R.id.phone, "+" + PHONE);
        tap(screen, R.id.send);
        assertTrue(screen.isFinishing());
        assertEquals(PHONE, shadowOf(screen).getResultIntent().getStringExtra("phone"));
        // The last code sent to this phone is still the sign-in one, so no new SMS went out.
        assertEquals(loginCode, server.lastCode(PHONE));
        assertNull(shadowOf(screen).peekNextStartedActivity());
    }
}
