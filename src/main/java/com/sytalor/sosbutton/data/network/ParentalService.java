/*
 * Declares the app's backend endpoints for Retrofit and builds the client that serves them; most
 * endpoints return RxJava Single or Completable results, and token refresh returns a plain Call.
 * ServiceFactory.createService builds an OkHttp client with an Accept: application/json
 * interceptor, 60-second timeouts, a one-request dispatcher and a TokenAuthenticator, then binds
 * Retrofit with Gson conversion to a base URL. When a request gets a 401, TokenAuthenticator
 * refreshes both tokens in ParentalControlPrefs through a second client that has no authenticator,
 * then replays the request with the stored token. Two static fields, shared by every
 * authenticator, limit refreshes to one per minute and mark a refresh in flight. A server error
 * code 4 makes it broadcast a logout intent instead.
 */
package com.sytalor.sosbutton.data.network;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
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

import io.reactivex.Single;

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

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ParentalService {

    /**
     * None of the three login calls sends an Authorization header; only the later two type their
     * payload as LoginResponse, while this one leaves ApiResponse raw.
     */
    @POST("v2/login/one")
    Single<ApiResponse> login(
            @retrofit2.http.Body JsonObject jsonObject

    );

    @POST("v2/login/code")
    Single<ApiResponse<LoginResponse>> loginCode(
            @retrofit2.http.Body JsonObject jsonObject
    );

    @POST("v2/login/two")
    Single<ApiResponse<LoginResponse>> verification(
            @retrofit2.http.Body JsonObject jsonObject
    );

    @GET("v2/me")
    Single<ApiResponse<Account>> downloadUserAccount(@Header("Authorization") String authToken);

    /**
     * Returns a plain Call rather than a Single so TokenAuthenticator can run it synchronously
     * inside OkHttp's authenticate callback and read the raw body or error body itself.
     */
    @POST("token/refresh")
    Call<ResponseBody> refreshTokenSync(@Header("Authorization") String authToken,
                                       @retrofit2.http.Body JsonObject jsonObject);

    @GET("v2/devices")
    Single<ApiResponse<List<Device>>> downloadButtons(@Header("Authorization") String authToken);


    @POST("devices/alarm/demo")
    Single<ApiResponse> enableDemoAlarm(@Header("Authorization") String authToken);

    @POST("devices/alarm")
    Single<ApiResponse> enableAlarm(@Header("Authorization") String authToken);

    @POST("devices/alarm/user-data")
    Single<ApiResponse> sendAlarmData(@Header("Authorization") String authToken, @retrofit2.http.Body JsonObject jsonObject);

    /**
     * Both values fill path segments; for example, id 7 and status "closed" give PATCH
     * alarm/7/closed.
     */
    @PATCH("alarm/{alarmId}/{status}")
    Single<ApiResponse> changeAlarmStatus(@Header("Authorization") String authToken, @Path("alarmId") int id, @Path("status") String status);


    @POST("devices/change-phone")
    Single<ApiResponse> changeButtonPhone(@Header("Authorization") String authToken,
                                     @retrofit2.http.Body JsonObject jsonObject);

    @POST("devices")
    Single<ApiResponse<Device>> createButton(@Header("Authorization") String authToken,
                                     @retrofit2.http.Body JsonObject jsonObject);

    @PATCH("devices/{id}")
    Single<ApiResponse<Device>> editButton(@Header("Authorization") String authToken, @Path("id") int device_id,
                            @retrofit2.http.Body JsonObject jsonObject);
    @HTTP(hasBody = false, method = "DELETE", path = "/devices/{id}")
    Single<ApiResponse> deleteButton(@Header("Authorization") String authToken, @Path("id") int id);

    /**
     * Sends no Authorization header; a 401 here still reaches TokenAuthenticator, whose retry
     * request does carry the stored token.
     */
    @PATCH("mode")
    Single<ApiResponse> setPaymentMode(
            @retrofit2.http.Body JsonObject jsonObject
    );

    @PATCH("devices/{id}/set-main")
    Single<ApiResponse> setMainButton(@Header("Authorization") String authToken, @Path("id") int id);

    @POST("pay/balance/scratch")
    Single<ApiResponse> payCode(@Header("Authorization") String authToken,
                           @retrofit2.http.Body JsonObject jsonObject);

    @GET("payment/auto-pay")
    Single<ApiResponse> autoPay(@Header("Authorization") String authToken);

    @PATCH("notifications/push/read")
    Single<ApiResponse> setReadNotifications(@Header("Authorization") String authToken);

    @GET("notifications/push")
    Single<ApiResponse<NotificationList>> downloadNotifications(@Header("Authorization") String authToken);

    @GET("notifications/push/unread/count")
    Single<ApiResponse<NotificationCount>> downloadNotificationsCount(@Header("Authorization") String authToken);

    @Multipart
    @POST("devices/{id}/photo")
    Single<ApiResponse> uploadButtonAvatar(@Header("Authorization") String authToken, @Path("id") int id, @Part MultipartBody.Part file);

    @POST("user-app/location")
    Single<ApiResponse> uploadLocation(@Header("Authorization") String authToken,
                                                @retrofit2.http.Body JsonObject jsonObject);

    @POST("user-app/diagnostic")
    Single<ApiResponse> uploadDiagnosticData(@Header("Authorization") String authToken,
                                             @retrofit2.http.Body String diagnosticJson);

    /**
     * As a Completable, only success or failure reaches the subscriber, and any response body is
     * dropped.
     */
    @POST("push-token")
    io.reactivex.Completable refreshTokenFirebase(@Header("Authorization") String authToken, @retrofit2.http.Body JsonObject jsonObject);

    /**
     * Sent without a token and converted straight into PricingConfig, with no ApiResponse wrapper.
     */
    @GET("payment/settings")
    Single<PricingConfig> getPaymentSettings();

    @GET("payment/subscriptions")
    Single<ApiResponse<List<PaymentCardEntity>>> downloadPaymentCards(@Header("Authorization") String authHeader);

    @POST("payment/default-card")
    Single<ApiResponse<List<PaymentCardEntity>>> setDefaultPaymentCard(@Header("Authorization") String authHeader,
                                                                  @retrofit2.http.Body JsonObject jsonObject);

    @HTTP(hasBody = true, method = "DELETE", path = "payment/delete-card")
    Single<ApiResponse<List<PaymentCardEntity>>> deletePaymentCard(@Header("Authorization") String authHeader,
                                                              @retrofit2.http.Body JsonObject jsonObject);

    @GET("payment/history")
    Single<PaymentHistoryResponse> downloadPaymentHistory(@Header("Authorization") String authHeader);

    @GET("payment/cancel-subscription")
    Single<ApiResponse<Account>> cancelSubscription(@Header("Authorization") String authHeader);

    /**
     * The body is converted directly into HtmlResponse, not ApiResponse.
     */
    @GET("pay/subscription/wayforpay")
    Single<HtmlResponse> requestSubscription(@Header("Authorization") String authHeader);

    @GET("v2/user/login-code")
    Single<CodeExpiry> generateLinkCode(@Header("Authorization") String authHeader);

    /**
     * The device identifier goes out as a query parameter; Retrofit leaves the parameter out when
     * dId is null.
     */
    @GET("v2/logout")
    io.reactivex.Completable logout(@Header("Authorization") String authHeader, @Query("device_identifier") String dId);

    /**
     * Holds the two client builders and the static refresh state; only createService is public,
     * and the auth-free builder is used solely by the authenticator.
     */
    class ServiceFactory {

        /**
         * Each call builds its own OkHttpClient, Dispatcher and TokenAuthenticator, so separate
         * services share only the static refresh fields.
         */
        public static ParentalService createService(ParentalControlPrefs sessionManager, Context context) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            // The interceptor is attached but set to NONE, so it records nothing until the level
            // is raised.
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
            Dispatcher dispatcher = new Dispatcher();
            // Limits calls enqueued on this client's Dispatcher to one running at a time;
            // synchronous execute() calls are not counted by that limit.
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

            retrofit2.Retrofit.Builder builder = new retrofit2.Retrofit.Builder()
                    .baseUrl(System.getProperty("sosbutton.server", "https://api.alert-service.example"))
                    .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                    .addCallAdapterFactory(retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create())
                    .client(httpClient.build());

            return builder.build().create(ParentalService.class);
        }

        /**
         * Same setup as createService minus the authenticator, so a 401 on the refresh call comes
         * back as a plain response instead of re-entering authenticate.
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


            retrofit2.Retrofit.Builder builder = new retrofit2.Retrofit.Builder()
                    .baseUrl(System.getProperty("sosbutton.server", "https://api.alert-service.example"))
                    .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                    .addCallAdapterFactory(retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create())
                    .client(httpClient.build());

            return builder.build().create(ParentalService.class);
        }

        /**
         * Its private constructor lets only createService create instances. authenticate is
         * synchronized on the instance, so 401s from one client are handled one at a time, while
         * the static fields are shared across instances.
         */
        public static class TokenAuthenticator implements Authenticator {

            private final Context context;
            private final ParentalControlPrefs session;

            private TokenAuthenticator(ParentalControlPrefs sessionManager, Context context) {
                this.context = context;
                this.session = sessionManager;
            }

            @Override
            public synchronized Request authenticate(Route route, Response response) throws IOException {
                // refreshed less than a minute ago or a refresh is running: retry with the current token
                if ((System.currentTimeMillis() - lastRefreshMillis) < 60000L || refreshInProgress){
                    // Inside the window the stored token is reused. Example: after a refresh at
                    // t=0, any 401 up to t=59999 ms retries without refreshing, and at t=60000 a
                    // new refresh runs. A request already rejected with the stored token is not
                    // sent again, so its 401 reaches the caller.
                    if (!hasStoredUser() || (!refreshInProgress
                            && session.getAuthToken().equals(response.request().header("Authorization")))) {
                        refreshInProgress = false;
                        return null;
                    }
                    // OkHttp builds follow-up requests below the application interceptors, so the
                    // Accept header is set here again.
                    return response.request()
                            .newBuilder()
                            .header("Authorization", session.getAuthToken())
                            .addHeader("Accept", "application/json")
                            .build();
                }
                // An attempt that ends without an exception and without error code 4 sets
                // lastRefreshMillis even if the server refused. The next minute then retries
                // requests with the old token once, and hands its 401 on.
                try {
                    refreshInProgress = true;
                    // user is logged out, refresh_token is not required anymore
                    if (!hasStoredUser()) {
                        refreshInProgress = false;
                        return null;
                    }

                    ParentalService service = ServiceFactory.createServiceWithoutAuth();

                    JsonObject refreshJson = new JsonObject();
                    refreshJson.addProperty("refresh_token", session.getRefreshToken());

                    // Sends the stored access token along with the refresh token in the body;
                    // clone() gives a fresh Call, and execute() blocks the thread handling the 401
                    // until the refresh answers or times out.
                    retrofit2.Response<ResponseBody> responses = service.refreshTokenSync(session.getAuthToken(), refreshJson)
                            .clone()
                            .execute();

                    // Retrofit fills body() only on success. If payload or tokens is null, the
                    // resulting exception skips the lastRefreshMillis stamp, so the next 401 tries
                    // to refresh again.
                    if (responses.body() != null) {
                        String firstResponse = responses.body().string();
                        ApiResponse<TokenResponse> tokenResponseApiResponse =
                                new com.google.gson.Gson().fromJson(firstResponse,
                                        new com.google.gson.reflect.TypeToken<ApiResponse<TokenResponse>>() {}.getType());
                        // Both tokens are stored before the retry below reads getAuthToken(), so
                        // the replayed request carries the new access token.
                        session.setAuthToken(tokenResponseApiResponse.payload.tokens.accessToken);
                        session.setRefreshToken(tokenResponseApiResponse.payload.tokens.refreshToken);
                        SharedInstance.getInstance().logEvent("tkn_rfr | suc");
                    }

                    // errorBody() is set only for an unsuccessful response, so at most one of
                    // these two branches runs.
                    if (responses.errorBody() != null) {
                        String error = responses.errorBody().string();
                        ErrorResponse errorResponse = new com.google.gson.Gson().fromJson(error, ErrorResponse.class);
                        if (errorResponse != null) {
                            // error code 4 ends the session
                            if (errorResponse.errorCode == 4) {
                                // Receivers registered for the expired_token_logout action get the
                                // broadcast; returning null hands the original 401 to the caller,
                                // and finally still clears refreshInProgress.
                                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("expired_token_logout"));
                                refreshInProgress = false;
                                return null;
                            }
                        }
                    }
                    lastRefreshMillis = System.currentTimeMillis();
                } catch (Exception e) {
                    // A network or parse failure is printed and swallowed; lastRefreshMillis keeps
                    // its old value, and the request is replayed with whatever token is stored.
                    e.printStackTrace();
                } finally {
                    refreshInProgress = false;
                }

                // Reached after a refresh that succeeded, an error other than code 4, or a caught
                // exception; in each case the current stored token is used.
                return response.request()
                        .newBuilder()
                        .header("Authorization", session.getAuthToken())
                        .addHeader("Accept", "application/json")
                        .build();
            }

            /**
             * Treats any Account row in the default Realm as a logged-in user and closes the Realm
             * afterwards; if Realm throws, it reports false, and authenticate then gives up with
             * null.
             */
            private boolean hasStoredUser() {
                boolean hasUser = false;
                try (io.realm.Realm realm = io.realm.Realm.getDefaultInstance()) {
                    hasUser = realm.where(Account.class).findFirst() != null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return hasUser;
            }
        }

        /**
         * Set for the duration of a refresh attempt and cleared by finally on every exit from it.
         */
        private static boolean refreshInProgress = false;
        /**
         * Starts at 0, so the first 401 after launch always refreshes: now minus 0 is far above
         * 60000 ms.
         */
        private static long lastRefreshMillis = 0L;
    }
}
