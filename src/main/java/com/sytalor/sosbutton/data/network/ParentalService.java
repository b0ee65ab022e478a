package com.sytalor.sosbutton.data.network;

import android.content.Context;
import android.content.Intent;

import com.google.gson.m;
import com.sytalor.sosbutton.data.model.Device;
import com.sytalor.sosbutton.data.model.Account;
import com.sytalor.sosbutton.data.model.PaymentCardEntity;
import com.sytalor.sosbutton.data.model.PricingConfig;
import com.sytalor.sosbutton.response.ApiResponse;
import com.sytalor.sosbutton.response.CodeExpiry;
import com.sytalor.sosbutton.response.ErrorResponse;
import com.sytalor.sosbutton.response.HtmlResponse;
import com.sytalor.sosbutton.response.LoginResponse;
import com.sytalor.sosbutton.response.NotificationCount;
import com.sytalor.sosbutton.response.NotificationList;
import com.sytalor.sosbutton.response.PaymentHistoryResponse;
import com.sytalor.sosbutton.response.TokenResponse;
import com.sytalor.sosbutton.storage.prefs.ParentalControlPrefs;
import com.sytalor.sosbutton.utils.SharedInstance;

import io.reactivex.j;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Authenticator;
import okhttp3.Dispatcher;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Route;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.d_2;
import retrofit2.y.f_2;
import retrofit2.y.h;
import retrofit2.y.i;
import retrofit2.y.l;
import retrofit2.y.n;
import retrofit2.y.o;
import retrofit2.y.q;
import retrofit2.y.s;
import retrofit2.y.t;

/**
 * Endpoints with an Authorization parameter take the full header value, the same stored token that
 * TokenAuthenticator writes back on a retry.
 */
public interface ParentalService {

    @o("v2/login/one")
    j<ApiResponse> login(
            @retrofit2.y.a m jsonObject

    );

    @o("v2/login/code")
    j<ApiResponse<LoginResponse>> loginCode(
            @retrofit2.y.a m jsonObject
    );

    @o("v2/login/two")
    j<ApiResponse<LoginResponse>> verification(
            @retrofit2.y.a m jsonObject
    );

    @f_2("v2/me")
    j<ApiResponse<Account>> downloadUserAccount(@i("Authorization") String authToken);

    /**
     * TokenAuthenticator calls this through a client with no authenticator. It returns raw
     * content, so the token payload and an error body are each parsed by hand.
     */
    @o("token/refresh")
    d_2<ResponseBody> refreshTokenSync(@i("Authorization") String authToken,
                                       @retrofit2.y.a m jsonObject);

    @f_2("v2/devices")
    j<ApiResponse<List<Device>>> downloadButtons(@i("Authorization") String authToken);


    @o("devices/alarm/demo")
    j<ApiResponse> enableDemoAlarm(@i("Authorization") String authToken);

    @o("devices/alarm")
    j<ApiResponse> enableAlarm(@i("Authorization") String authToken);

    @o("devices/alarm/user-data")
    j<ApiResponse> sendAlarmData(@i("Authorization") String authToken, @retrofit2.y.a m jsonObject);

    @n("alarm/{alarmId}/{status}")
    j<ApiResponse> changeAlarmStatus(@i("Authorization") String authToken, @s("alarmId") int id, @s("status") String status);


    @o("devices/change-phone")
    j<ApiResponse> changeButtonPhone(@i("Authorization") String authToken,
                                     @retrofit2.y.a m jsonObject);

    @o("devices")
    j<ApiResponse<Device>> createButton(@i("Authorization") String authToken,
                                     @retrofit2.y.a m jsonObject);

    @n("devices/{id}")
    j<ApiResponse<Device>> editButton(@i("Authorization") String authToken, @s("id") int device_id,
                            @retrofit2.y.a m jsonObject);
    @h(hasBody = false, method = "DELETE", path = "/devices/{id}")
    j<ApiResponse> deleteButton(@i("Authorization") String authToken, @s("id") int id);

    /**
     * There is no Authorization parameter here, but a 401 still reaches TokenAuthenticator, which
     * retries with the stored token.
     */
    @n("mode")
    j<ApiResponse> setPaymentMode(
            @retrofit2.y.a m jsonObject
    );

    @n("devices/{id}/set-main")
    j<ApiResponse> setMainButton(@i("Authorization") String authToken, @s("id") int id);

    @o("pay/balance/scratch")
    j<ApiResponse> payCode(@i("Authorization") String authToken,
                           @retrofit2.y.a m jsonObject);

    @f_2("payment/auto-pay")
    j<ApiResponse> autoPay(@i("Authorization") String authToken);

    @n("notifications/push/read")
    j<ApiResponse> setReadNotifications(@i("Authorization") String authToken);

    @f_2("notifications/push")
    j<ApiResponse<NotificationList>> downloadNotifications(@i("Authorization") String authToken);

    @f_2("notifications/push/unread/count")
    j<ApiResponse<NotificationCount>> downloadNotificationsCount(@i("Authorization") String authToken);

    @l
    @o("devices/{id}/photo")
    j<ApiResponse> uploadButtonAvatar(@i("Authorization") String authToken, @s("id") int id, @q MultipartBody.Part file);

    @o("user-app/location")
    j<ApiResponse> uploadLocation(@i("Authorization") String authToken,
                                                @retrofit2.y.a m jsonObject);

    @o("user-app/diagnostic")
    j<ApiResponse> uploadDiagnosticData(@i("Authorization") String authToken,
                                             @retrofit2.y.a String diagnosticJson);

    @o("push-token")
    io.reactivex.a refreshTokenFirebase(@i("Authorization") String authToken, @retrofit2.y.a m jsonObject);

    @f_2("payment/settings")
    j<PricingConfig> getPaymentSettings();

    @f_2("payment/subscriptions")
    j<ApiResponse<List<PaymentCardEntity>>> downloadPaymentCards(@i("Authorization") String authHeader);

    @o("payment/default-card")
    j<ApiResponse<List<PaymentCardEntity>>> setDefaultPaymentCard(@i("Authorization") String authHeader,
                                                                  @retrofit2.y.a m jsonObject);

    /**
     * This DELETE sends a body, so hasBody is true, unlike deleteButton.
     */
    @h(hasBody = true, method = "DELETE", path = "payment/delete-card")
    j<ApiResponse<List<PaymentCardEntity>>> deletePaymentCard(@i("Authorization") String authHeader,
                                                              @retrofit2.y.a m jsonObject);

    @f_2("payment/history")
    j<PaymentHistoryResponse> downloadPaymentHistory(@i("Authorization") String authHeader);

    @f_2("payment/cancel-subscription")
    j<ApiResponse<Account>> cancelSubscription(@i("Authorization") String authHeader);

    @f_2("pay/subscription/wayforpay")
    j<HtmlResponse> requestSubscription(@i("Authorization") String authHeader);

    @f_2("v2/user/login-code")
    j<CodeExpiry> generateLinkCode(@i("Authorization") String authHeader);

    @f_2("v2/logout")
    io.reactivex.a logout(@i("Authorization") String authHeader, @t("device_identifier") String dId);

    class ServiceFactory {

        /**
         * Every call makes a new TokenAuthenticator, but all of them share the static refresh
         * state at the end of this class.
         */
        public static ParentalService createService(ParentalControlPrefs sessionManager, Context context) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            // NONE logs nothing. Higher levels would log headers, including Authorization.
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
            Dispatcher dispatcher = new Dispatcher();
            // Queued calls run one at a time and later ones wait. The limit applies to
            // asynchronous calls, not synchronous ones.
            dispatcher.setMaxRequests(1);
            TokenAuthenticator tokenAuthenticator = new TokenAuthenticator(sessionManager, context);
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                    .addInterceptor(loggingInterceptor)
                    .addInterceptor(chain -> {
                        Request original = chain.request();

                        Request request = original.newBuilder()
                                .addHeader("Accept", "application/json")
                                .build();

                        return chain.proceed(request);
                    })
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .authenticator(tokenAuthenticator)
                    .dispatcher(dispatcher);

            retrofit2.s.b builder = new retrofit2.s.b()
                    .c("https://api.alert-service.example")
                    .b(retrofit2.x.a.a.f())
                    .a(retrofit2.adapter.rxjava2.g.d())
                    .g(httpClient.build());

            return builder.e().b(ParentalService.class);
        }

        /**
         * This client has no authenticator, so a 401 from the refresh call is returned as is
         * instead of re-entering authenticate. It also has its own dispatcher, so the refresh does
         * not wait behind the one-request limit of the main client.
         */
        private static ParentalService createServiceWithoutAuth() {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
            Dispatcher dispatcher = new Dispatcher();
            dispatcher.setMaxRequests(1);
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                    .addInterceptor(loggingInterceptor)
                    .addInterceptor(chain -> {
                        Request original = chain.request();

                        Request request = original.newBuilder()
                                .addHeader("Accept", "application/json")
                                .build();

                        return chain.proceed(request);
                    })
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .dispatcher(dispatcher);


            retrofit2.s.b builder = new retrofit2.s.b()
                    .c("https://api.alert-service.example")
                    .b(retrofit2.x.a.a.f())
                    .a(retrofit2.adapter.rxjava2.g.d())
                    .g(httpClient.build());

            return builder.e().b(ParentalService.class);
        }

        /**
         * OkHttp calls this on 401 responses. Returning a request retries it; returning null gives
         * up and hands the 401 to the caller.
         */
        public static class TokenAuthenticator implements Authenticator {

            private final Context context;
            private final ParentalControlPrefs session;

            private TokenAuthenticator(ParentalControlPrefs sessionManager, Context context) {
                this.context = context;
                this.session = sessionManager;
            }

            /**
             * The method locks on this instance, but the refresh state it reads is static and
             * shared by every instance.
             */
            @Override
            public synchronized Request authenticate(Route route, Response response) throws IOException {
                // refreshed less than a minute ago or a refresh is running: retry with the current token
                if ((System.currentTimeMillis() - lastRefreshMillis) < 60000L || refreshInProgress){
                    // Inside the window the stored token is reused. Example: after a refresh at
                    // t=0, any 401 up to t=59999 ms retries without refreshing, and at t=60000 a
                    // new refresh runs.
                    if (!hasStoredUser()) {
                        refreshInProgress = false;
                        return null;
                    }
                    return response.request()
                            .newBuilder()
                            .header("Authorization", session.getAuthToken())
                            .addHeader("Accept", "application/json")
                            .build();
                }
                // An attempt that ends without an exception and without error code 4 sets
                // lastRefreshMillis even if the server refused. The next minute then reuses the
                // old token.
                try {
                    refreshInProgress = true;
                    // user is logged out, refresh_token is not required anymore
                    if (!hasStoredUser()) {
                        refreshInProgress = false;
                        return null;
                    }

                    ParentalService service = ServiceFactory.createServiceWithoutAuth();

                    m refreshJson = new m();
                    refreshJson.r("refresh_token", session.getRefreshToken());

                    retrofit2.r<ResponseBody> responses = service.refreshTokenSync(session.getAuthToken(), refreshJson)
                            .clone()
                            .execute();

                    // If payload or tokens is missing, the exception is caught below and the
                    // request is retried with the old tokens.
                    if (responses.a() != null) {
                        String firstResponse = responses.a().string();
                        ApiResponse<TokenResponse> tokenResponseApiResponse =
                                new com.google.gson.e_2().j(firstResponse,
                                        new com.google.gson.t.a<ApiResponse<TokenResponse>>() {}.e());
                        session.setAuthToken(tokenResponseApiResponse.payload.tokens.accessToken);
                        session.setRefreshToken(tokenResponseApiResponse.payload.tokens.refreshToken);
                        SharedInstance.getInstance().logEvent(session.getAuthToken());
                    }

                    // Only errorCode 4 ends the session. Any other error falls through to a retry
                    // with the current token.
                    if (responses.d() != null) {
                        String error = responses.d().string();
                        ErrorResponse errorResponse = new com.google.gson.e_2().i(error, ErrorResponse.class);
                        if (errorResponse != null) {
                            // error code 4 ends the session
                            if (errorResponse.errorCode == 4) {
                                // Returning null after the broadcast lets the original 401 reach
                                // the caller.
                                c.p.a.a.b(context).d(new Intent("expired_token_logout"));
                                refreshInProgress = false;
                                return null;
                            }
                        }
                    }
                    lastRefreshMillis = System.currentTimeMillis();
                } catch (Exception e) {
                    // An exception leaves lastRefreshMillis unchanged, so the next 401 tries to
                    // refresh again.
                    e.printStackTrace();
                } finally {
                    // This also runs on the early null returns inside try.
                    refreshInProgress = false;
                }

                // header replaces any existing Authorization value, so the retry carries whatever
                // token is stored now, refreshed or not.
                return response.request()
                        .newBuilder()
                        .header("Authorization", session.getAuthToken())
                        .addHeader("Accept", "application/json")
                        .build();
            }

            /**
             * An exception during the lookup counts as no stored user, which makes authenticate
             * give up.
             */
            private boolean hasStoredUser() {
                boolean hasUser = false;
                try (io.realm.m realm = io.realm.m.p1()) {
                    hasUser = realm.z1(Account.class).g() != null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return hasUser;
            }
        }

        /**
         * These are static, so every client built by createService shares one refresh window.
         */
        private static boolean refreshInProgress = false;
        private static long lastRefreshMillis = 0L;
    }
}
