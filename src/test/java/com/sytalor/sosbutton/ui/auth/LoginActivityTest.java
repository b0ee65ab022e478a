/*
 * Drives phone sign-in through Robolectric screens. A phone is typed on LoginActivity, the terms
 * screen is answered, and VerificationActivity then takes the SMS code, either typed or delivered
 * as an SMS Retriever broadcast. The ScreenTest helpers next, follow and answer turn each started
 * intent into the next screen and hand its result back, so every step waits for the previous
 * screen to start its successor. The server's lastCode gives the code generated for a phone. The
 * repository keeps state across screens, so a code requested before the app closes resumes
 * verification later.
 */
package com.sytalor.sosbutton.ui.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.sytalor.sosbutton.R;

import org.junit.Test;

/** Phone, terms, the SMS code typed or filled by the SMS Retriever, then routed. */
public class LoginActivityTest extends ScreenTest {

    /** Taps login; the terms screen opens for its answer. */
    private void loginThroughTerms(Activity login, int answer) throws Exception {
        tap(login, R.id.login);
        Intent opened = next(login);
        Activity terms = follow(opened);
        // Only part of the loaded URL is checked, so the host and query may vary.
        assertTrue(shadowOf((WebView) terms.findViewById(R.id.terms_webview)).getLastLoadedUrl().contains("oferta"));
        tap(terms, answer);
        // Handing the terms result back to login is what lets login go on after accept or stop
        // after decline.
        answer(login, opened, terms);
    }

    @Test
    public void aPhoneAndTheTypedSmsCodeSignInAndRouteToTheFirstButton() throws Exception {
        Activity login = open(LoginActivity.class, null);
        type(login, R.id.phone, "0501234567");
        loginThroughTerms(login, R.id.button_accept);
        // With the terms accepted and a valid phone, login starts verification; its result is
        // later handed back the same way.
        Intent opened = next(login);
        Activity verify = follow(opened);
        // Typing the code alone submits it; no send tap follows before the screen finishes.
        type(verify, R.id.code, server.lastCode(PHONE));
        waitFor(verify::isFinishing);
        answer(login, opened, verify);

        // Login routes on only after it receives the verification result through answer.
        assertEquals("CreateButtonActivity", nextName(login));
        assertTrue(login.isFinishing());
        // The local number typed above is stored with its country code, as PHONE.
        assertEquals(PHONE, repository().getAccount().phone);
        assertTrue(repository().isLoggedIn());
    }

    @Test
    public void theSmsRetrieverFillsAndSendsTheCode() throws Exception {
        // The code is generated before the screen opens, so the broadcast can carry one the server
        // accepts.
        await(repository().generateCode(PHONE));
        Activity verify = open(VerificationActivity.class, VerificationActivity.newIntent(app, PHONE));
        // The code sits inside a longer SMS body, so the screen must pick it out and submit it
        // with nothing typed.
        app.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> SOS code: " + server.lastCode(PHONE) + "\nFA+9qCX9VSu"));
        waitFor(verify::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        assertTrue(repository().isLoggedIn());
    }

    @Test
    public void aWrongCodeShowsTheErrorAndStays() throws Exception {
        await(repository().generateCode(PHONE));
        Activity verify = open(VerificationActivity.class, VerificationActivity.newIntent(app, PHONE));
        String code = server.lastCode(PHONE);
        // Picks a six-digit value that can never equal the real code.
        type(verify, R.id.code, code.equals("000000") ? "111111" : "000000");
        // The error dialog shows asynchronously, so its message is polled.
        waitFor(() -> text(R.string.ALERT_SIGNIN_WRONG_CREDENTIALS_ERROR).equals(dialog()));
        assertFalse(verify.isFinishing());
        // After a wrong code the same screen still takes the right one.
        type(verify, R.id.code, code);
        waitFor(verify::isFinishing);
    }

    @Test
    public void aPendingCodeReopensItsScreenUntilBackDropsIt() throws Exception {
        Activity login = open(LoginActivity.class, null);
        type(login, R.id.phone, "0501234567");
        loginThroughTerms(login, R.id.button_accept);
        // Verification is started but never opened, leaving the code pending.
        next(login);
        // the app is closed while the SMS is on its way
        Activity again = open(LoginActivity.class, null);
        Intent resumed = next(again);
        // A fresh login screen finds the pending phone and restarts verification with it.
        assertEquals(PHONE, resumed.getStringExtra("KEY_NEW_PHONE_VERIFY"));
        Activity verify = follow(resumed);
        // Back on verification drops the pending phone, so the next login screen starts nothing.
        tap(verify, R.id.back);
        assertTrue(verify.isFinishing());
        assertNull(shadowOf(open(LoginActivity.class, null)).peekNextStartedActivity());
    }

    @Test
    public void declinedTermsOrABadPhoneSendNoCode() throws Exception {
        Activity login = open(LoginActivity.class, null);
        // A five-digit number, which fails the phone check only after the terms are accepted.
        type(login, R.id.phone, "12345");
        loginThroughTerms(login, R.id.button_decline);
        // Declining the terms starts nothing and shows no phone error yet.
        assertNull(shadowOf(login).peekNextStartedActivity());
        loginThroughTerms(login, R.id.button_accept);
        assertEquals(text(R.string.ALERT_PHONE_IS_NOT_VALID), dialog());
        assertNull(shadowOf(login).peekNextStartedActivity());
        // The server never generated a code for the bad number.
        assertNull(server.lastCode("12345"));
    }
}
