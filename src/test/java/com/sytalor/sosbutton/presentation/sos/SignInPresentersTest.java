package com.sytalor.sosbutton.presentation.sos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.lifecycle.PresenterTest;
import com.sytalor.sosbutton.view.main.CodeView;
import com.sytalor.sosbutton.view.main.LinkView;
import com.sytalor.sosbutton.view.main.MessageView;
import com.sytalor.sosbutton.view.main.RefreshView;
import com.sytalor.sosbutton.view.main.ToggleView;

import org.junit.Test;

/** The checks the sign-in and phone presenters make before and after the server is asked. */
public class SignInPresentersTest extends PresenterTest {

    private static final String PHONE = "380501234567";

    @Test
    public void loginPhonesAreCompletedTo380AndSent() throws Exception {
        PhonePresenter presenter = new PhonePresenter(repository());
        presenter.attach(view(MessageView.class));
        // A trimmed +380 number, a 10-digit number with a leading 0 and a bare 9-digit number all
        // become 380 followed by nine digits.
        for (String[] typed : new String[][] {{" +380501234567 ", PHONE}, {"0671234567", "380671234567"}, {"931234567", "380931234567"}}) {
            presenter.submitPhone(typed[0]);
            assertEquals("openVerification " + typed[1], next());
            assertNotNull(server.lastCode(typed[1]));
        }
        // The phone from the last submit is the one kept.
        assertEquals("380931234567", presenter.loadSavedPhone());
    }

    @Test
    public void emptyAndNon380PhonesAreRefusedUnsent() {
        PhonePresenter presenter = new PhonePresenter(repository());
        presenter.attach(view(MessageView.class));
        presenter.submitPhone("");
        assertEquals("showErrorResId " + R.string.ALERT_PHONE_IS_EMPTY, last());
        // Eight digits, another country's prefix and 13 digits are all refused, and no code is
        // requested for them.
        for (String phone : new String[] {"50123456", "+48501234567", "3805012345678"}) {
            presenter.submitPhone(phone);
            assertEquals("showErrorResId " + R.string.ALERT_PHONE_IS_NOT_VALID, last());
            assertNull(server.lastCode(phone));
        }
    }

    @Test
    public void smsCodeNeedsSixCharactersThenSignsIn() throws Exception {
        await(repository().generateCode(PHONE));
        String code = server.lastCode(PHONE);
        VerificationPresenter presenter = new VerificationPresenter(repository());
        presenter.attach(view(RefreshView.class));
        presenter.setPhone(PHONE);
        // The blank input is trimmed to empty.
        presenter.submitVerificationCode("   ");
        assertEquals("showErrorResId " + R.string.ALERT_CODE_IS_EMPTY, last());
        // Five characters are too short; six are needed.
        presenter.submitVerificationCode(code.substring(1));
        assertEquals("showErrorResId " + R.string.ALERT_CODE_IS_TOO_SHORT, last());
        // Surrounding spaces are trimmed before the code is sent.
        presenter.submitVerificationCode(" " + code + " ");
        assertEquals("refreshItems", next());
        assertEquals(PHONE, repository().getAccount().phone);
    }

    @Test
    public void linkCodeIsStrippedNeedsTermsAndSignsInOnce() throws Exception {
        login(PHONE);
        int id = await(repository().registerButton("Me", null, PHONE, null, "virtual")).payload.getId();
        await(repository().setMainButton(id));
        String code = await(repository().requestLinkCode()).code;
        // The typed code adds a dash and a space, which the presenter must strip.
        String typed = code.substring(0, 2) + "-" + code.substring(2, 4) + " " + code.substring(4);

        LoginCodePresenter presenter = new LoginCodePresenter(repository());
        presenter.attach(view(ToggleView.class));
        // Stripping the dash and spaces leaves nothing, which gives the empty-code message.
        presenter.submitCode(" - ");
        assertEquals("showErrorResId " + R.string.text_login_code_empty, last());
        // With the terms box unchecked the code is refused before any server call.
        checked = false;
        presenter.submitCode(typed);
        assertEquals("showErrorResId " + R.string.alert_notaccepted_terms, last());
        checked = true;
        presenter.submitCode(typed);
        // The stored account now has the main button set before the code was made.
        assertEquals("showOff", next());
        // A link code works only once; submitting it again gives the expired message.
        presenter.submitCode(typed);
        assertEquals("showErrorResId " + R.string.text_login_code_expired, next());
    }

    @Test
    public void buttonPhoneSkipsTheOwnPhoneAndIsVerifiedBySmsCode() throws Exception {
        login(PHONE);
        PhoneNumberPresenter phones = new PhoneNumberPresenter(repository());
        phones.attach(view(LinkView.class));
        // The account's own phone, given in local form, is verified at once with no SMS.
        phones.submitPhone("0501234567");
        assertEquals("onPhoneVerified " + PHONE, last());
        phones.submitPhone("0671234567");
        // Any other phone gets an SMS code, and the phone is saved until it is verified.
        assertEquals("openVerification 380671234567", next());
        assertTrue(phones.hasSavedPhone());
        assertEquals("380671234567", phones.getSavedPhone());

        VerificationCodePresenter codes = new VerificationCodePresenter(repository());
        codes.attach(view(CodeView.class));
        codes.setVerificationId("380671234567");
        // Five characters are too short here too.
        codes.submitCode("12345");
        assertEquals("showErrorResId " + R.string.ALERT_CODE_IS_TOO_SHORT, last());
        codes.submitCode(server.lastCode("380671234567"));
        assertEquals("showCode 380671234567", next());
        // A successful check clears the saved phone and adds it to the server's verified phones.
        assertFalse(phones.hasSavedPhone());
        assertTrue(server.snapshot(PHONE).get("verified_phones").toString().contains("380671234567"));
    }
}
