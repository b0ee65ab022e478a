/*
 * Checks how handleServerError turns failed server answers into what a presenter shows. A wrong
 * SMS code is submitted again and again to VerificationPresenter. The recorded view calls must
 * move from the wrong-credentials message to the too-many-attempts message, and a bad phone must
 * map through the errors object. A second test shows the raw server message when there is no code,
 * and the no-connection message once the server is stopped.
 */
package com.sytalor.sosbutton.lifecycle;

import static org.junit.Assert.assertEquals;

import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.presentation.sos.PhoneNumberPresenter;
import com.sytalor.sosbutton.presentation.sos.VerificationPresenter;
import com.sytalor.sosbutton.view.main.LinkView;
import com.sytalor.sosbutton.view.main.RefreshView;

import org.junit.Test;

/** handleServerError: the server's answers, as a presenter's failed call shows them. */
public class BasePresenterTest extends PresenterTest {

    private static final String PHONE = "380501234567";

    @Test
    public void errorCodesMapToTheirMessages() throws Exception {
        VerificationPresenter presenter = new VerificationPresenter(repository());
        presenter.attach(view(RefreshView.class));
        await(repository().generateCode(PHONE));
        presenter.setPhone(PHONE);
        // Picks a code that surely differs from the one the server generated.
        String wrong = server.lastCode(PHONE).equals("000000") ? "111111" : "000000";
        // The first four wrong codes give the wrong-credentials message; the fifth gives too many
        // attempts.
        for (int i = 0; i < 4; i++) {
            presenter.submitVerificationCode(wrong);
            assertEquals("showErrorResId " + R.string.ALERT_SIGNIN_WRONG_CREDENTIALS_ERROR, next());
        }
        presenter.submitVerificationCode(wrong);
        assertEquals("showErrorResId " + R.string.text_login_code_too_many_attemps, next());

        // No code in the table: the "errors" object names the field.
        presenter.setPhone("12");
        // With phone "12" the server answers with an errors object naming the phone field, which
        // maps to the invalid-phone message.
        presenter.submitVerificationCode(wrong);
        assertEquals("showErrorResId " + R.string.ALERT_PHONE_IS_NOT_VALID, next());
    }

    @Test
    public void withoutACodeTheServerMessageShowsAndWithoutServerNoConnection() throws Exception {
        PhoneNumberPresenter presenter = new PhoneNumberPresenter(repository());
        presenter.attach(view(LinkView.class));
        // Not signed in, the server's answer has no known code, so its message text
        // "Unauthenticated" is shown as is.
        presenter.submitPhone(PHONE);
        assertEquals("showText Unauthenticated", next());

        // With the server stopped the call fails without an HTTP answer, which maps to the
        // no-connection message.
        server.stop();
        presenter.submitPhone(PHONE);
        assertEquals("showErrorResId " + R.string.alert_no_connection, next());
    }
}
