/*
 * Checks how an expired access token is refreshed when several calls carry it. The first test
 * starts two calls with the expired token before awaiting either. It checks that the first
 * triggers a refresh and that the second succeeds with the same refreshed token. The second test
 * lets the refreshed token expire again shortly after the refresh, and expects the caller to get
 * the 401 instead of a second refresh.
 */
package com.sytalor.sosbutton.data.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sytalor.sosbutton.core.SosRepository;
import com.sytalor.sosbutton.data.model.Account;
import com.sytalor.sosbutton.data.model.Device;
import com.sytalor.sosbutton.lifecycle.PresenterTest;
import com.sytalor.sosbutton.response.ApiResponse;
import com.sytalor.sosbutton.storage.prefs.ParentalControlPrefs;

import io.reactivex.Single;

import java.util.List;

import org.junit.Test;

import retrofit2.HttpException;

/** A 401 within a minute of a refresh retries with the stored token instead of refreshing again. */
public class TokenAuthenticatorTest extends PresenterTest {

    private static final String PHONE = "+380501234567";

    @Test
    public void callsMadeWithTheExpiredTokenShareOneRefresh() throws Exception {
        login(PHONE);
        SosRepository repo = repository();
        ParentalControlPrefs prefs = new ParentalControlPrefs(app);
        String expired = prefs.getAuthToken();
        // 61 minutes on the server clock expires the token issued at login.
        server.advanceTime(61 * 60000L);
        Single<ApiResponse<Account>> first = repo.requestAccountFromApi();
        // Both Singles are created before either is awaited, so both start out with the expired
        // token.
        Single<ApiResponse<List<Device>>> second = repo.loadButtons(); // both carry the expired token
        assertTrue(await(first).success);
        String refreshed = prefs.getAuthToken();
        assertNotEquals(expired, refreshed);
        assertTrue(await(second).success);
        // The token is unchanged after the second call, so only one refresh took place.
        assertEquals(refreshed, prefs.getAuthToken());
    }

    @Test
    public void aTokenRejectedWithinTheMinuteAfterItsRefreshGivesTheCallerThe401() throws Exception {
        login(PHONE);
        SosRepository repo = repository();
        server.advanceTime(61 * 60000L);
        assertTrue(await(repo.requestAccountFromApi()).success); // refreshed
        // The second jump comes within the authenticator's minute after the refresh on the app's
        // side, so no new refresh is tried.
        server.advanceTime(61 * 60000L); // the new token expires too
        try {
            await(repo.loadButtons());
            fail();
        } catch (AssertionError e) {
            // await reports a failed call as an AssertionError whose cause is the HttpException.
            assertEquals(401, ((HttpException) e.getCause()).code()); // not resent until OkHttp gives up
        }
    }
}
