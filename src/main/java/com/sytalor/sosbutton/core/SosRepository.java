package com.sytalor.sosbutton.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.format.DateUtils;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.storage.config.ButtonFlags;
import com.sytalor.sosbutton.data.migration.RealmDataStore;
import com.sytalor.sosbutton.data.model.Account;
import com.sytalor.sosbutton.data.model.AccountSummary;
import com.sytalor.sosbutton.data.model.Device;
import com.sytalor.sosbutton.data.model.DeviceCounters;
import com.sytalor.sosbutton.data.model.DeviceView;
import com.sytalor.sosbutton.data.model.NotificationItem;
import com.sytalor.sosbutton.data.model.PaymentCardEntity;
import com.sytalor.sosbutton.data.model.PaymentCardInfo;
import com.sytalor.sosbutton.data.model.PricingConfig;
import com.sytalor.sosbutton.data.model.SosConfig;
import com.sytalor.sosbutton.data.model.TransactionEntity;
import com.sytalor.sosbutton.data.model.TransactionInfo;
import com.sytalor.sosbutton.response.ApiResponse;
import com.sytalor.sosbutton.response.CachedEvent;
import com.sytalor.sosbutton.core.model.response.LinkCodeResponse;
import com.sytalor.sosbutton.response.LoginResponse;
import com.sytalor.sosbutton.response.NotificationCount;
import com.sytalor.sosbutton.response.NotificationList;
import com.sytalor.sosbutton.response.PaymentHistoryResponse;
import com.sytalor.sosbutton.core.model.response.SubscriptionResponse;
import com.sytalor.sosbutton.storage.prefs.ParentalControlPrefs;
import com.sytalor.sosbutton.data.network.ParentalService;
import com.sytalor.sosbutton.service.AutoStartHelper;
import com.sytalor.sosbutton.service.ServiceManager;
import com.sytalor.sosbutton.service.location.LocationReporter;
import com.sytalor.sosbutton.utils.AppInfo;
import com.sytalor.sosbutton.utils.AppUtils;
import com.sytalor.sosbutton.utils.DeviceInfo;
import com.sytalor.sosbutton.utils.PermissionUtils;
import com.sytalor.sosbutton.utils.SharedInstance;

import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.j;
import io.reactivex.k;
import io.reactivex.subjects.PublishSubject;
import io.realm.v;

import java.io.File;
import java.io.IOException;
import java.net.SocketException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class SosRepository {

    private final Context context;
    private final ParentalControlPrefs prefs;
    private final RealmDataStore localStore;
    private final ParentalService api;
    private final StringEventRelay eventBus;

    private final AtomicInteger pendingCount = new AtomicInteger();
    private final io.reactivex.disposables.a disposables = new io.reactivex.disposables.a();
    private final AnalyticsTracker analytics;
    private final PushTokenRegistrar alarmScheduler;

    private Timer alarmTimer;
    private Timer refreshTimer;

    private final ButtonFlags buttonCache;
    private boolean ready;

    /**
     * Order matters. The storage migrator runs synchronously before the cache is bound to the user
     * key, and before the stored auth token is handed to SharedInstance. The status refresh starts
     * five minutes later, and APP_INIT is logged last.
     */
    public SosRepository(Context appContext, ParentalControlPrefs prefs, ParentalService api, RealmDataStore localStore, StringEventRelay eventBus) {
        this.context = appContext;
        this.prefs = prefs;
        this.api = api;
        this.localStore = localStore;
        this.eventBus = eventBus;
        this.analytics = new AnalyticsTracker(appContext, this);
        this.alarmScheduler = new PushTokenRegistrar(appContext, this);
        this.buttonCache = new ButtonFlags();

        net.danlew.android.joda.a.a(appContext);
        installRxErrorHandler();
        RealmCompactor.getInstance(appContext);
        startStartupTask();
        bindCache();
        SharedInstance.getInstance().setToken(this.prefs.getAuthToken());
        AutoStartHelper.init(appContext);
        Places.initialize(appContext, getMapsApiKey());
        scheduleStatusRefresh();
        onInit();
        refreshAnalytics();
        logEvent("APP_INIT");
    }

    /**
     * Ties the button cache to the current user key. This runs after the startup migrator has had
     * its chance to update prefs.
     */
    private void bindCache() {
        buttonCache.setUserKey(getUserKey());
    }

    // Starts the periodic status refresh five minutes from now.
    private void scheduleStatusRefresh() {
        // Only posts a delayed start. Each call adds another post, and startRefreshTimer cancels
        // whichever timer ran before.
        new Handler(Looper.getMainLooper()).postDelayed(this::startRefreshTimer, 300000L);
    }

    public void onInit() { }

    /**
     * Errors that can no longer reach a subscriber arrive here. The UndeliverableException wrapper
     * is removed first so the real cause is classified. Network I/O and interruption are dropped.
     * NullPointerException, IllegalArgumentException and IllegalStateException go to the thread's
     * uncaught handler so they still fail loudly. Anything else is only logged.
     */
    private void installRxErrorHandler() {
        io.reactivex.s.a.u(throwable -> {
            if (throwable instanceof UndeliverableException) {
                throwable = throwable.getCause();
            }
            if (throwable instanceof IOException || throwable instanceof SocketException) {
                return;
            }
            if (throwable instanceof InterruptedException) {
                return;
            }
            if (throwable instanceof NullPointerException || throwable instanceof IllegalArgumentException
                    || throwable instanceof IllegalStateException) {
                Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                return;
            }
            Log.d("SosButton", "Undeliverable exception received, not sure what to do", throwable);
        });
    }

    private void applyButtons(List<Device> data) {
        this.localStore.saveButtons(data);
        this.eventBus.post("ACTION_REFRESH_BUTTONS");
    }

    private void onPaymentHistoryLoaded(PaymentHistoryResponse history) throws Exception {
        if (history != null) {
            List<TransactionEntity> items = history.items;
            if (items != null) {
                this.localStore.savePaymentHistory(items);
            }
        }
    }

    private void onEventDone(Boolean resp) throws Exception {
        this.onTaskDone();
    }

    private void onEventError(Throwable throwable) throws Exception {
        this.onTaskDone();
    }

    /**
     * Pairs with addDisposable. Every subscription added there must reach this exactly once, on
     * success or on error. disposables.d() runs only when the last pending one finishes. A missed
     * call keeps the count above zero for good.
     */
    private synchronized void onTaskDone() {
        if (this.pendingCount.decrementAndGet() == 0) {
            this.disposables.d();
        }
    }

    private void onRequestError(Throwable throwable) throws Exception {
        this.onTaskDone();
    }

    public synchronized void syncAccountState() {
        if (!this.isLoggedIn()) {
            return;
        }
        this.addDisposable(this.prepareDiagnostics().g(io.reactivex.t.a.a()).d(io.reactivex.o.b.a.a()).e(response -> SosRepository.this.onRefreshDone(response), throwable -> SosRepository.this.onRequestError(throwable)));
    }

    private void onRefreshDone(ApiResponse response) throws Exception {
        this.onTaskDone();
    }

    /**
     * Increments before adding, so a subscription that completes at once cannot drive the count
     * below zero. Synchronized together with onTaskDone.
     */
    private synchronized void addDisposable(io.reactivex.disposables.b disposable) {
        this.pendingCount.incrementAndGet();
        this.disposables.c(disposable);
    }

    public synchronized void resumeSync() {
        LocationTracker.getInstance(this).start();
    }

    public j<ApiResponse> submitMedia(String photoURL, int buttonId) {
        String token = this.prefs.getAuthToken();
        File file = new File(photoURL);
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("photo", file.getName(), requestFile);
        return this.api.uploadButtonAvatar(token, buttonId, body).c(response -> this.onAvatarUploaded(response)).g(io.reactivex.t.a.a()).d(io.reactivex.o.b.a.a());
    }

    public j<ApiResponse<List<PaymentCardEntity>>> deletePaymentCard(int subscriptionId) {
        String deviceToken = this.prefs.getAuthToken();
        com.google.gson.m body = new com.google.gson.m();
        body.q("subscription_id", subscriptionId);
        return this.api.deletePaymentCard(deviceToken, body).c(response -> this.onPaymentCardDeleted((ApiResponse) response)).g(io.reactivex.t.a.a()).d(io.reactivex.o.b.a.a());
    }

    public j<ApiResponse<List<PaymentCardEntity>>> setDefaultPaymentCard(int subscriptionId) {
        String deviceToken = this.prefs.getAuthToken();
        com.google.gson.m body = new com.google.gson.m();
        body.q("subscription_id", subscriptionId);
        return this.api.setDefaultPaymentCard(deviceToken, body).c(response -> this.onDefaultCardSet((ApiResponse) response)).g(io.reactivex.t.a.a()).d(io.reactivex.o.b.a.a());
    }

    private void onAvatarUploaded(ApiResponse response) throws Exception {
        this.logEvent("upload_button_avatar");
    }

    private void storePaymentCards(ApiResponse response) throws Exception {
        if (response != null) {
            Object data = response.data;
            if (data != null) {
                this.localStore.savePaymentCards((List) data);
            }
        }
    }

    private void onPaymentCardDeleted(ApiResponse response) throws Exception {
        if (response != null) {
            Object data = response.data;
            if (data != null) {
                this.localStore.savePaymentCards((List) data);
            }
        }
    }

    private void onDefaultCardSet(ApiResponse response) throws Exception {
        if (response != null) {
            Object data = response.data;
            if (data != null) {
                this.localStore.savePaymentCards((List) data);
            }
        }
    }

    public j<ApiResponse<Account>> cancelSubscriptionFromApi() {
        String token = this.prefs.getAuthToken();
        return this.api.cancelSubscription(token).c(response -> this.onSubscriptionCancelled(response)).g(io.reactivex.t.a.a()).d(io.reactivex.o.b.a.a());
    }

    /**
     * The old account is cleared before the returned one is applied, so no stale stored values
     * remain alongside it.
     */
    private void onSubscriptionCancelled(ApiResponse response) throws Exception {
        if (response != null && response.data != null) {
            this.localStore.clearAccount();
            this.applyAccount((Account) response.data);
        }
    }

    public j<PricingConfig> getPaymentSettings() {
        return this.api.getPaymentSettings().c(settings -> this.applyPaymentSettings((PricingConfig) settings)).g(io.reactivex.t.a.a()).d(io.reactivex.o.b.a.a());
    }

    public j<ApiResponse<List<PaymentCardEntity>>> getSavedCardsFromApi() {
        String deviceToken = this.prefs.getAuthToken();
        return this.api.downloadPaymentCards(deviceToken).c(response -> this.storePaymentCards((ApiResponse) response)).g(io.reactivex.t.a.a()).d(io.reactivex.o.b.a.a());
    }

    public j<PaymentHistoryResponse> loadPaymentHistory() {
        String deviceToken = this.prefs.getAuthToken();
        return this.api.downloadPaymentHistory(deviceToken).c(history -> this.onPaymentHistoryLoaded(history)).g(io.reactivex.t.a.a()).d(io.reactivex.o.b.a.a());
    }

    private void startServiceForeground() {
        if (this.context != null) {
            this.context.startForegroundService(ServiceManager.createIntent(this.context));
        }
    }

    private void applyPaymentSettings(PricingConfig value) throws Exception {
        if (value != null) {
            this.saveSettings(value.tariffs, value.settings);
        }
    }

    public j<ApiResponse<Account>> requestAccountFromApi() {
        String token = prefs.getAuthToken();
        return api.downloadUserAccount(token).c(response -> onUserAccount((ApiResponse) response)).g(io.reactivex.t.a.a()).d(io.reactivex.o.b.a.a());
    }

    private void startStartupTask() {
        LocalStorageMigrator task = new LocalStorageMigrator(context, SosRepository.this, prefs);
        task.run();
    }

    /**
     * Any existing timer is cancelled first, so calls from the constructor and from every login do
     * not stack timers. The first run is immediate, then every 300000 ms (5 * 60 * 1000).
     */
    private void startRefreshTimer() {
        cancelRefreshTimer();

        refreshTimer = new Timer();
        refreshTimer.schedule(new RefreshTask(), 0, (long) 5 * 60 * 1000);
    }

    private void cancelRefreshTimer() {
        Timer timer = this.refreshTimer;
        if (timer != null) {
            timer.cancel();
            refreshTimer = null;
        }
    }

    private void onUserAccount(ApiResponse response) throws Exception {
        if (response != null && response.data != null && response.success) {
            this.applyAccount((Account) response.data);
        }
    }

    private void onButtonEdited(ApiResponse response) throws Exception {
        try {
            if (response != null && response.data != null) {
                this.localStore.saveButton((Device) response.data);
            }
            this.logEvent("edit_button");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public j<ApiResponse> configureAutomation() {
        String token = this.prefs.getAuthToken();
        return this.api.enableAlarm(token).g(io.reactivex.t.a.a()).d(io.reactivex.o.b.a.a());
    }

    /**
     * The local copy is deleted only when the response carries data. The log entry is written
     * either way.
     */
    private void onButtonDeleted(int buttonId, ApiResponse response) throws Exception {
        try {
            if (response != null && response.data != null) {
                this.localStore.deleteButton(buttonId);
            }
            this.logEvent("delete_button");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The label is always "green". additional_info and imei are sent only when non-null.
     */
    public j<ApiResponse<Device>> editButton(int buttonId, String name, String imei, String phone, String additionalInfo, String virtType) {
        String deviceToken = this.prefs.getAuthToken();
        com.google.gson.m requestData = new com.google.gson.m();
        requestData.r("name", name);
        requestData.r("label", "green");
        requestData.r("virt_type", virtType);
        requestData.r("user_phone", phone);
        if (additionalInfo != null) {
            requestData.r("additional_info", additionalInfo);
        }
        if (imei != null) {
            requestData.r("imei", imei);
        }
        return this.api.editButton(deviceToken, buttonId, requestData).c(response -> this.onButtonEdited(response)).g(io.reactivex.t.a.a()).d(io.reactivex.o.b.a.a());
    }

    public j<ApiResponse> enableTestMode() {
        String token = this.prefs.getAuthToken();
        return this.api.enableDemoAlarm(token).g(io.reactivex.t.a.a()).d(io.reactivex.o.b.a.a());
    }

    public j<ApiResponse> changeButtonPhone(String newPhone, int buttonId) {
        String token = prefs.getAuthToken();
        com.google.gson.m body = new com.google.gson.m();
        body.r("new_phone", newPhone);
        // -1 means no button was chosen, and device_id is left out of the body.
        if (buttonId != -1) {
            body.q("device_id", buttonId);
        }
        return api.changeButtonPhone(token, body).g(io.reactivex.t.a.a()).d(io.reactivex.o.b.a.a());
    }

    public j<ApiResponse> changeButtonPhoneV2(String code, String newPhone, int buttonId) {
        String token = prefs.getAuthToken();
        com.google.gson.m body = new com.google.gson.m();
        body.r("new_phone", newPhone);
        body.r("code", code);
        if (buttonId != -1) {
            body.q("device_id", buttonId);
        }
        return api.changeButtonPhone(token, body).g(io.reactivex.t.a.a()).d(io.reactivex.o.b.a.a());
    }

    public j<ApiResponse> setNotificationsViewed() {
        String deviceToken = this.prefs.getAuthToken();
        return this.api.setReadNotifications(deviceToken).g(io.reactivex.t.a.a()).d(io.reactivex.o.b.a.a());
    }

    public j<ApiResponse> linkPaymentAgreement() {
        String deviceToken = this.prefs.getAuthToken();
        return this.api.autoPay(deviceToken).g(io.reactivex.t.a.a()).d(io.reactivex.o.b.a.a());
    }

    public j<ApiResponse> generateCode(String phone) {
        com.google.gson.m requestData = new com.google.gson.m();
        requestData.r("phone", phone);
        requestData.r("device_identifier", this.resolveDeviceId());
        requestData.r("device_type", "android");
        requestData.r("package_name", this.context.getPackageName());
        requestData.r("tz", TimeZone.getDefault().getID());
        com.google.gson.m deviceInfo = DeviceInfo.collect(this.context);
        if (deviceInfo != null) {
            requestData.m("phone_technical_data", deviceInfo);
        }
        return this.api.login(requestData).g(io.reactivex.t.a.a()).d(io.reactivex.o.b.a.a());
    }

    private void onVerified(ApiResponse response) throws Exception {
        this.onLoginComplete(response, false);
    }

    /**
     * Tokens are stored first so SharedInstance holds the new auth token before later requests.
     * applyAccount then makes isLoggedIn true. The label is "code" for loginFromCode and "phone"
     * for an existing phone user. A new phone user is logged as a sign-up instead. A null data or
     * credentials field is caught here, and every step after the failing one is skipped.
     */
    private void onLoginComplete(ApiResponse<LoginResponse> response, boolean redirectedFromApp) {
        try {
            this.saveLoginData(response.data.credentials.accessToken, response.data.credentials.refreshToken, response.data.credentials.deviceName);
            this.applyAccount(response.data.account);
            this.applyButtons(response.data.buttons);
            this.scheduleStatusRefresh();
            LocationTracker.getInstance(this).start();
            if (redirectedFromApp || response.data.existing) {
                this.logLogin(redirectedFromApp ? "code" : "phone");
            } else {
                this.logSignUp();
            }
            this.refreshAnalytics();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public j<ApiResponse<LoginResponse>> sendCodeCheckRequest(String code, String phone) {
        com.google.gson.m body = new com.google.gson.m();
        body.r("phone", phone);
        body.r("code", code);
        body.r("device_identifier", this.resolveDeviceId());
        body.r("device_type", "android");
        body.r("package_name", this.context.getPackageName());
        body.r("tz", TimeZone.getDefault().getID());
        com.google.gson.m techData = DeviceInfo.collect(this.context);
        if (techData != null) {
            body.m("phone_technical_data", techData);
        }
        return this.api.verification(body).c(response -> this.onVerified((ApiResponse) response)).g(io.reactivex.t.a.a()).d(io.reactivex.o.b.a.a());
    }

    public j<ApiResponse<Device>> registerButton(String name, String imei, String phone, String additionalInfo, String virtType) {
        String deviceToken = this.prefs.getAuthToken();
        com.google.gson.m body = new com.google.gson.m();
        body.r("name", name);
        body.r("label", "green");
        body.r("virt_type", virtType);
        body.r("user_phone", phone);
        if (additionalInfo != null) {
            body.r("additional_info", additionalInfo);
        }
        if (imei != null) {
            body.r("imei", imei);
        }
        return this.api.createButton(deviceToken, body).c(response -> this.onButtonCreated((ApiResponse) response)).g(io.reactivex.t.a.a()).d(io.reactivex.o.b.a.a());
    }

    private void onButtonCreated(ApiResponse response) throws Exception {
        try {
            if (response != null && response.data != null) {
                this.localStore.saveButton((Device) response.data);
            }
            this.logEvent("create_button");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public j<ApiResponse<LoginResponse>> loginFromCode(String code) {
        com.google.gson.m body = new com.google.gson.m();
        body.r("code", code);
        body.r("device_identifier", this.resolveDeviceId());
        body.r("device_type", "android");
        body.r("package_name", this.context.getPackageName());
        body.r("tz", TimeZone.getDefault().getID());
        com.google.gson.m techData = DeviceInfo.collect(this.context);
        if (techData != null) {
            body.m("phone_technical_data", techData);
        }
        return this.api.loginCode(body).c(response -> this.onLoginCodeComplete((ApiResponse) response)).g(io.reactivex.t.a.a()).d(io.reactivex.o.b.a.a());
    }

    private void onLoginCodeComplete(ApiResponse response) throws Exception {
        this.onLoginComplete(response, true);
    }

    public j<SubscriptionResponse> requestPlan() {
        String deviceToken = this.prefs.getAuthToken();
        return this.api.requestSubscription(deviceToken).g(io.reactivex.t.a.a()).d(io.reactivex.o.b.a.a());
    }

    public j<ApiResponse> submitPayCode(String code) {
        String deviceToken = this.prefs.getAuthToken();
        com.google.gson.m body = new com.google.gson.m();
        body.r("code", code);
        return this.api.payCode(deviceToken, body).g(io.reactivex.t.a.a()).d(io.reactivex.o.b.a.a());
    }

    public j<ApiResponse> removeButton(int buttonId) {
        String token = this.prefs.getAuthToken();
        return this.api.deleteButton(token, buttonId).c(response -> this.onButtonDeleted(buttonId, (ApiResponse) response)).g(io.reactivex.t.a.a()).d(io.reactivex.o.b.a.a());
    }

    public j<ApiResponse> setMainButton(int buttonId) {
        String token = this.prefs.getAuthToken();
        return this.api.setMainButton(token, buttonId).c(response -> this.onMainButtonSet((ApiResponse) response)).g(io.reactivex.t.a.a()).d(io.reactivex.o.b.a.a());
    }

    private void onMainButtonSet(ApiResponse response) throws Exception {
        try {
            this.logEvent("set_main_button");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public j<ApiResponse<NotificationCount>> requestNotificationCount() {
        String token = prefs.getAuthToken();
        return api.downloadNotificationsCount(token).c(count -> onNotificationCountReceived((ApiResponse) count)).g(io.reactivex.t.a.a()).d(io.reactivex.o.b.a.a());
    }

    private void onNotificationCountReceived(ApiResponse response) throws Exception {
        if (response != null) {
            Object data = response.data;
            if (data != null) {
                this.setNotificationsCount(((NotificationCount) data).count);
                this.eventBus.post("ACTION_REFRESH_NOTIFICATIONS_COUNT");
            }
        }
    }

    private j<Boolean> createEventSingle(String buttonTitle) {
        return j.b(s -> this.postEvent(buttonTitle, s));
    }

    /**
     * Time is stored in whole seconds, so 1500 ms becomes 1. The hash uses the full milliseconds,
     * so the same message logged in different milliseconds gets a different hash.
     */
    private CachedEvent buildEvent(String message) {
        CachedEvent event = new CachedEvent();
        long currentTimeMillis = System.currentTimeMillis();
        event.setTime((int) (currentTimeMillis / 1000L));
        event.setHash(AppUtils.hash(message + " | " + currentTimeMillis));
        event.setMessage(message);
        return event;
    }

    /**
     * The identifier is generated once and persisted. An empty stored value is treated as missing.
     */
    private String resolveDeviceId() {
        String deviceId = this.prefs.getDeviceIdentifier();
        if (deviceId == null || deviceId.length() == 0) {
            deviceId = AppUtils.generateDeviceId(this.context);
            this.prefs.setDeviceIdentifier(deviceId);
        }
        return deviceId;
    }

    public void saveEvent(String alarmTitle) {
        this.localStore.saveEvent(this.buildEvent(alarmTitle));
    }

    public void logEvent(String data) {
        this.addDisposable(this.createEventSingle(data).g(io.reactivex.t.a.a()).d(io.reactivex.o.b.a.a()).e(ok -> this.onEventDone((Boolean) ok), throwable -> this.onEventError(throwable)));
    }

    /**
     * Stored time is in seconds, like event times, so it is scaled to milliseconds for isToday.
     * Example: 90 becomes 90000. Sync is due when the last diagnostic was not today or when 500 or
     * more events are stored. Either condition alone is enough.
     */
    public boolean isDueForSync() {
        long value = this.getStoredTime();
        long onDay = value * 1000L;
        boolean valueResult = DateUtils.isToday(onDay);

        long countResult;

        try (io.realm.m realm = io.realm.m.p1()) {
            realm.a1();
            countResult = this.localStore.countEvents(realm);
        }

        boolean countRawResult = countResult < 500;

        return !valueResult || !countRawResult;
    }

    private synchronized void queryAlarmRawTask() {

        if (!isDueForSync()) return;

        syncAccountState();

    }

    /**
     * Both checks come down to the stored account, because isLoggedIn is getAccount() != null.
     */
    private boolean canSync() {
        return isLoggedIn() && getAccount() != null;
    }

    private long getStoredTime() {
        return this.prefs.getLastDiagnosticTime();
    }

    /**
     * A null pushToken sends an empty body. The token is saved as the session token only after the
     * call succeeds. Any failure overwrites it with an empty string.
     */
    public io.reactivex.a submitPush(String pushToken) {
        String token = prefs.getAuthToken();
        com.google.gson.m body = new com.google.gson.m();
        if (pushToken != null) {
            body.r("push_token", pushToken);
        }
        return api.refreshTokenFirebase(token, body).c(() -> onPushTokenSent(pushToken)).d(throwable -> onPushTokenFailed(throwable));
    }

    private void onPushTokenSent(String pushToken) throws Exception {
        setSessionToken(pushToken);
    }

    private void onPushTokenFailed(Throwable throwable) throws Exception {
        setSessionToken("");
    }

    public void beginPurchase(Activity activity, String phone) {
        if (activity == null) {
            return;
        }
        this.analytics.beginPurchase(activity, phone);
    }

    public j<ApiResponse> setPaymentMode(String mode) {
        com.google.gson.m body = new com.google.gson.m();
        body.r("mode", mode);
        return this.api.setPaymentMode(body).g(io.reactivex.t.a.a()).d(io.reactivex.o.b.a.a());
    }

    public void saveSettings(Map transactionInfo, Map settings) {
        try {
            this.localStore.saveSettings(transactionInfo, settings);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Without a stored account, the refresh timer cancels itself. A later login restarts it
     * through scheduleStatusRefresh.
     */
    public synchronized void runBackgroundCheck() {
        if (!this.canSync()) {
            cancelRefreshTimer();
            return;
        }
        queryAlarmRawTask();
    }

    /**
     * Only starts the service when it is not already running. On API 26 and above, it is started
     * as a foreground service from the main looper. Exceptions are printed and the service is
     * simply not started.
     */
    public synchronized void startAlarmService() {
        try {
            if (!AppUtils.isServiceRunning(ServiceManager.class, this.context)) {
                if (Build.VERSION.SDK_INT >= 26) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(this::startServiceForeground);
                } else {
                    this.context.startService(ServiceManager.createIntent(this.context));
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The account is saved before anything else, so isLoggedIn and getAccount see it from here on.
     * wasAlarmActive comes from prefs, not from this account. When prefs report the account
     * active, the paid flag and the alarm timer are left alone entirely.
     */
    public void applyAccount(Account account) {
        this.localStore.saveAccount(account);
        boolean wasAlarmActive = isAccountActive();
        if (!wasAlarmActive && account != null && account.getApp() != null && account.getApp().getPaidAt() != null) {
            this.setPaidStatus(true);
        }
        refreshAnalytics();
        eventBus.post("ACTION_REFRESH_ACCOUNT");
        if (!wasAlarmActive) {
            // A non-null alarm id starts the alarm timer and vibrates once. Without one, any
            // running alarm timer is stopped.
            boolean isAlarmNew = account != null && account.getApp() != null && account.getApp().getAlarmId() != null;
            if (isAlarmNew) {
                startAlarmTimer();
                vibrateDevice();
            } else {
                stopAlarmTimer();
            }
        }
    }

    /**
     * Repeated calls are ignored while a timer exists. The first tick is at 7 s and then every
     * 7000 ms.
     */
    public synchronized void startAlarmTimer() {
        if (alarmTimer != null) return;

        alarmTimer = new Timer();
        alarmTimer.schedule(new AlarmTask(), 7000, 7000);

        logEvent("srt_alr_bgr_tmr");

        startAlarmService();
    }

    /**
     * Does nothing unless a timer was started. Service stop, location stop and the log entry
     * happen only on the running-to-stopped transition.
     */
    public synchronized void stopAlarmTimer() {
        if (alarmTimer != null) {
            alarmTimer.cancel();
            alarmTimer = null;

            stopAlarmService();
            cancelSyncJob();

            logEvent("stp_alr_bgr_tmr");
        }
    }

    public synchronized void cancelSyncJob() {
        LocationTracker.getInstance(this).stop();
    }

    public synchronized void stopAlarmService() {
        try {
            if (AppUtils.isServiceRunning(ServiceManager.class, this.context)) {
                this.context.stopService(ServiceManager.createIntent(this.context));
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The event is stored synchronously before TRUE is emitted. A save failure is reported as an
     * error, and logEvent still balances the count.
     */
    private void postEvent(String sessionLabel, k<Boolean> emitter) throws Exception {
        this.localStore.saveEvent(this.buildEvent(sessionLabel));
        emitter.a(Boolean.TRUE);
    }

    public j<ApiResponse<List<Device>>> loadButtons() {
        String token = prefs.getAuthToken();
        return api.downloadButtons(token).c(buttons -> onButtonsDownloaded((ApiResponse) buttons)).g(io.reactivex.t.a.a()).d(io.reactivex.o.b.a.a());
    }

    private void onButtonsDownloaded(ApiResponse buttons) throws Exception {
        if (buttons != null) {
            Object data = buttons.data;
            if (data != null) {
                this.applyButtons((List) data);
            }
        }
    }

    public void syncButtons() {
        this.addDisposable(this.loadButtons().g(io.reactivex.t.a.a()).d(io.reactivex.o.b.a.a()).e(response -> this.onButtonsSynced(response), throwable -> this.onButtonsSyncFailed(throwable)));
    }

    private void onButtonsSynced(ApiResponse response) throws Exception {
        this.onTaskDone();
    }

    private void onButtonsSyncFailed(Throwable throwable) throws Exception {
        this.onTaskDone();
    }

    public void refreshAccount() {
        this.addDisposable(this.requestAccountFromApi().g(io.reactivex.t.a.a()).d(io.reactivex.o.b.a.a()).e(response -> this.onAccountSynced(response), throwable -> this.onAccountSyncFailed(throwable)));
    }

    private void onAccountSynced(ApiResponse response) throws Exception {
        this.onTaskDone();
    }

    private void onAccountSyncFailed(Throwable throwable) throws Exception {
        this.onTaskDone();
    }

    public j<ApiResponse<NotificationList>> loadEvents() {
        String token = prefs.getAuthToken();
        return api.downloadNotifications(token).c(notifications -> onNotificationsDownloaded((ApiResponse) notifications)).g(io.reactivex.t.a.a()).d(io.reactivex.o.b.a.a());
    }

    private void onNotificationsDownloaded(ApiResponse notifications) throws Exception {
        if (notifications != null) {
            Object data = notifications.data;
            if (data != null && ((NotificationList) data).items != null) {
                this.localStore.saveNotifications(((NotificationList) data).items);
            }
        }
    }

    public j<LinkCodeResponse> requestLinkCode() {
        String token = this.prefs.getAuthToken();
        return this.api.generateLinkCode(token).g(io.reactivex.t.a.a()).d(io.reactivex.o.b.a.a());
    }

    public boolean isAccountActive() {
        return this.prefs.isAccountActive();
    }

    public void setAlarmRunning(boolean v) {
        this.prefs.setAlarmRunning(v);
    }

    public boolean isAlarmRunning() {
        return this.prefs.isAlarmRunning();
    }

    public void beginTutorial() {
        this.analytics.logTutorialBegin();
        logEvent("logTutorialBegin");
    }

    public boolean isMainButtonSet() {
        return this.prefs.isMainButtonSet();
    }

    /**
     * Safe to call more than once. The container is cleared only if not already marked done, and
     * the refresh timer is cancelled. finalize also calls this.
     */
    public void dispose() {
        io.reactivex.disposables.a disposables = this.disposables;
        if (disposables == null) return;

        if (!disposables.g()) {
            this.disposables.d();
        }

        cancelRefreshTimer();
    }

    @Override
    protected void finalize() throws Throwable {
        dispose();
        super.finalize();
    }

    /**
     * Returns null both when no account is stored and on any read error, so isLoggedIn also
     * reports false on errors. Style 3 is DateFormat.SHORT. The fixed-pattern parser uses
     * Locale.UK so parsing does not depend on the device locale.
     */
    public AccountSummary getAccount() {
        DateFormat dateFormat = DateFormat.getDateInstance(3, Locale.getDefault());
        SimpleDateFormat dateFormatter = new SimpleDateFormat(((SimpleDateFormat) dateFormat).toLocalizedPattern(), Locale.getDefault());
        SimpleDateFormat isoFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK);

        try (io.realm.m realm = io.realm.m.p1()) {
            realm.a1();

            Account account = this.localStore.findAccount(realm);
            if (account != null) {
                return AccountSummary.from(account, isoFormatter, dateFormatter);
            } else {
                return null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public String getMapsApiKey() {
        Context context = this.context;
        if (context == null) {
            return null;
        }
        return context.getString(R.string.google_maps_key);
    }

    public int getSelectedButtonId() {
        return prefs.getSelectedButtonId();
    }

    public boolean isSubscriptionActive() {
        return this.prefs.isSubscriptionActive();
    }

    /**
     * Does nothing when no account is stored, since isLoggedIn is based on the stored account. The
     * alarm timer is stopped before prefs and local data are cleared.
     */
    public void clearSessionData() {
        if (!isLoggedIn()) return;

        try {
            AppUtils.clearData(context);
            stopAlarmTimer();

            prefs.clear();
            localStore.clear();

            analytics.reset();
            LocationTracker.getInstance(this).stop();

            RealmCompactor.getInstance(context).clear();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Sent in its own try, so the broadcast still goes out when clearing above failed
            // part-way.
            c.p.a.a.b(context).d(new Intent("com.sytalor.sosbutton.RefreshDevice"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        refreshAnalytics();
        cancelRefreshTimer();
    }

    /**
     * The token and device id are read up front. clearSessionData clears prefs, and after that
     * resolveDeviceId would generate and store a new identifier.
     */
    public io.reactivex.a logout() {
        String passKey = this.prefs.getAuthToken();
        String nickname = this.resolveDeviceId();
        return this.api.logout(passKey, nickname).b(() -> clearSessionData()).i(io.reactivex.t.a.a()).f(io.reactivex.o.b.a.a());
    }

    /**
     * Pattern {0, 500} means no initial delay and 500 ms of vibration. -1 means it does not
     * repeat. Devices without a vibrator return early.
     */
    public void vibrateDevice() {
        try {
            Vibrator vibratorService = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibratorService == null) return;
            if (!vibratorService.hasVibrator()) return;

            long[] waveSteps = new long[]{0, 500};
            if (Build.VERSION.SDK_INT >= 26) {
                vibratorService.vibrate(VibrationEffect.createWaveform(waveSteps, -1));
            } else {
                vibratorService.vibrate(waveSteps, -1);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public String getUserKey() {
        return this.prefs.getUserKey();
    }

    public LatLng getCurrentLatLng() {
        return LocationReporter.getInstance(this.context, this).getLastLatLng();
    }

    public String getAppName() {
        return AppInfo.getAppName(this.getContext());
    }

    public Context getContext() {
        return this.context;
    }

    public boolean hasLocationPermission() {
        return PermissionUtils.hasLocationPermission(this.context);
    }

    public j<ApiResponse> uploadLocation(Location location) {
        String deviceToken = this.prefs.getAuthToken();
        com.google.gson.m coords = new com.google.gson.m();
        coords.q("lat", location.getLatitude());
        coords.q("lon", location.getLongitude());
        // Location time is in milliseconds, and the server gets whole seconds. Example: 1234567 ms
        // becomes 1234.
        coords.q("time", location.getTime() / 1000L);
        coords.q("accuracy", location.getAccuracy());
        com.google.gson.m reportPayload = new com.google.gson.m();
        reportPayload.m("location", coords);
        return api.uploadLocation(deviceToken, reportPayload).g(io.reactivex.t.a.a()).d(io.reactivex.o.b.a.a());
    }

    public String getAccessToken() {
        return this.prefs.getAccessToken();
    }

    public void logPurchase(String y, String x, String phone) {
        analytics.logPurchase(y, x, phone);
        logEvent("logPurchase | " + y + " | " + x + " | " + phone);
    }

    /**
     * The location object is added only when latLong is non-null. A null comment is left out.
     */
    public j<ApiResponse> sendAlarmData(LatLng latLong, String comment, String alarmId, String deviceId) {
        String deviceToken = this.prefs.getAuthToken();
        com.google.gson.m body = new com.google.gson.m();
        body.r("alarm_id", alarmId);
        body.r("device_id", deviceId);
        if (latLong != null) {
            com.google.gson.m location = new com.google.gson.m();
            location.q("lat", latLong.k);
            location.q("lon", latLong.l);
            body.m("location", location);
        }
        if (comment != null) {
            body.r("comment", comment);
        }
        return this.api.sendAlarmData(deviceToken, body).g(io.reactivex.t.a.a()).d(io.reactivex.o.b.a.a());
    }

    public void saveLoginData(String accessToken, String refreshToken, String deviceName) {
        this.prefs.setAccessToken(accessToken);
        this.prefs.setRefreshToken(refreshToken);
        this.prefs.setDeviceName(deviceName);
        this.prefs.setLoggedIn(true);
        SharedInstance.getInstance().setToken(this.prefs.getAuthToken());
    }

    /**
     * Returns 0 on any error. The stored count is narrowed to int.
     */
    public synchronized int getTotalStoredCount() {

        int countResult = 0;

        try (io.realm.m realm = io.realm.m.p1()) {
            countResult = (int) this.localStore.countTotal(realm);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return countResult;
    }

    public void logLogin(String logPhone) {
        analytics.logLogin(logPhone);
        logEvent("logLogin | " + logPhone);
    }

    public void logSignUp() {
        analytics.logSignUp();
        logEvent("logSignUp");
    }

    public void completeTutorial() {
        analytics.logTutorialComplete();
        logEvent("logTutorialComplete");
    }

    public void setMuted(boolean muted) {
        prefs.setMuted(muted);
    }

    public void setSubscribed(boolean subscribed) {
        prefs.setSubscribed(subscribed);
    }

    public boolean isSubscribed() {
        return prefs.isSubscribed();
    }

    public void setAutomationEnabled(boolean enabled) {
        prefs.setAutomationEnabled(enabled);
    }

    public boolean isTrackingOn() {
        return prefs.isTrackingOn();
    }

    public void setNotificationsCount(int count) {
        prefs.setNotificationsCount(count);
    }

    public boolean isPaid() {
        return prefs.isPaid();
    }

    public void setPaidStatus(boolean paid) {
        prefs.setPaid(paid);
    }

    public void logScreen(String getName) {
        analytics.logScreen(getName);
    }

    public StringEventRelay getEventBus() {
        return eventBus;
    }

    public PublishSubject<String> getEvents() {
        return eventBus.getSubject();
    }

    public ButtonFlags getButtonCache() {
        return buttonCache;
    }

    public void registerPushToken() {
        alarmScheduler.register();
    }

    /**
     * The account is read before the local store is opened. Its main device value is passed on so
     * the view can compare against it. Returns null on error.
     */
    public synchronized DeviceView getButton(int lastIdThe) {
        AccountSummary account = getAccount();
        String mainButtonTokenThe = null;
        if (account != null && account.app != null) {
            mainButtonTokenThe = account.app.mainDevice;
        }

        DeviceView next = null;
        try (io.realm.m realm = io.realm.m.p1()) {
            realm.a1();
            next = DeviceView.from(this.localStore.findButton(realm, lastIdThe), mainButtonTokenThe);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return next;
    }

    public synchronized ArrayList<DeviceView> getButtonsList() {
        ArrayList<DeviceView> res = new ArrayList<>();
        AccountSummary account = this.getAccount();
        String mainButtonTokenThe = null;
        if (account != null && account.app != null) {
            mainButtonTokenThe = account.app.mainDevice;
        }
        try (io.realm.m realm = io.realm.m.p1()) {
            realm.a1();
            DeviceView.fillList(res, this.localStore.findButtons(realm), mainButtonTokenThe);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return res;
    }

    /**
     * Formatters are created on each call rather than shared, because SimpleDateFormat is not
     * thread-safe. Style 2 is DateFormat.MEDIUM and style 3 is DateFormat.SHORT. An error leaves
     * the list empty or partly filled.
     */
    public synchronized ArrayList<PaymentCardInfo> requestCards() {
        ArrayList<PaymentCardInfo> res = new ArrayList<>();

        DateFormat timeFormat = DateFormat.getTimeInstance(2, Locale.getDefault());
        SimpleDateFormat timeFormatter = new SimpleDateFormat(((SimpleDateFormat) timeFormat).toLocalizedPattern(), Locale.getDefault());
        DateFormat dateFormat = DateFormat.getDateInstance(3, Locale.getDefault());
        SimpleDateFormat dateFormatter = new SimpleDateFormat(((SimpleDateFormat) dateFormat).toLocalizedPattern(), Locale.getDefault());
        SimpleDateFormat isoFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK);

        try (io.realm.m realm = io.realm.m.p1()) {
            realm.a1();

            PaymentCardInfo.fillList(res, this.localStore.findPaymentCards(realm), context, isoFormatter, dateFormatter, timeFormatter);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return res;
    }

    public synchronized ArrayList<NotificationItem> requestNotifications() {
        ArrayList<NotificationItem> res = new ArrayList<>();

        DateFormat timeFormat = DateFormat.getTimeInstance(2, Locale.getDefault());
        SimpleDateFormat timeFormatter = new SimpleDateFormat(((SimpleDateFormat) timeFormat).toLocalizedPattern(), Locale.getDefault());
        DateFormat dateFormat = DateFormat.getDateInstance(3, Locale.getDefault());
        SimpleDateFormat dateFormatter = new SimpleDateFormat(((SimpleDateFormat) dateFormat).toLocalizedPattern(), Locale.getDefault());
        SimpleDateFormat isoFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK);

        try (io.realm.m realm = io.realm.m.p1()) {
            realm.a1();

            NotificationItem.fillList(res, this.localStore.findNotifications(realm), context, isoFormatter, dateFormatter, timeFormatter);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return res;
    }

    public synchronized ArrayList<TransactionInfo> requestSubscriptions() {
        ArrayList<TransactionInfo> res = new ArrayList<>();

        DateFormat timeFormat = DateFormat.getTimeInstance(2, Locale.getDefault());
        SimpleDateFormat timeFormatter = new SimpleDateFormat(((SimpleDateFormat) timeFormat).toLocalizedPattern(), Locale.getDefault());
        DateFormat dateFormat = DateFormat.getDateInstance(3, Locale.getDefault());
        SimpleDateFormat dateFormatter = new SimpleDateFormat(((SimpleDateFormat) dateFormat).toLocalizedPattern(), Locale.getDefault());
        SimpleDateFormat isoFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK);

        try (io.realm.m realm = io.realm.m.p1()) {
            realm.a1();

            TransactionInfo.fillList(res, this.localStore.findTransactions(realm), context, isoFormatter, dateFormatter, timeFormatter);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return res;
    }

    public SosConfig requestSummary() {
        try (io.realm.m realm = io.realm.m.p1()) {
            realm.a1();

            DeviceCounters summaryItem = this.localStore.findCounters(realm);
            if (summaryItem != null) {
                return SosConfig.from(summaryItem);
            } else {
                return null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public long getLocationTime() {
        return LocationReporter.getInstance(this.context, this).getTime();
    }

    public double getLocationAccuracy() {
        return LocationReporter.getInstance(this.context, this).getAccuracy();
    }

    public String getPhone() {
        return prefs.getPhone();
    }

    public void setTutorialComplete(boolean complete) {
        prefs.setTutorialComplete(complete);
    }

    public void setPushToken(String token) {
        this.prefs.setPushToken(token);
    }

    public void setDeviceToken(String token) {
        prefs.setDeviceToken(token);
    }

    public void setSessionToken(String token) {
        this.prefs.setSessionToken(token);
    }

    public void setPhoneVerified(boolean v) {
        this.prefs.setPhoneVerified(v);
    }

    public void setLastDiagnosticTime(long time) {
        this.prefs.setLastDiagnosticTime(time);
    }

    public void setReady(boolean v) {
        this.ready = v;
    }

    public boolean isReady() {
        return this.ready;
    }

    public boolean isLoggedIn() {
        return getAccount() != null;
    }

    public void refreshAnalytics() {
        analytics.refresh();
    }

    public void sendPushToken() {
        this.setPushToken(this.buttonCache.getPushToken());
    }

    public boolean hasBackgroundLocation() {
        return PermissionUtils.isLocationServiceEnabled(this.context);
    }

    // Builds a diagnostic report from the stored events and uploads it; fails when there are no events.
    public j<ApiResponse> prepareDiagnostics() {

        long logs_last_time = 0L;
        int logs_count = 0;

        boolean logsAreNullCheck = false;
        String logs = null;

        boolean logs_full = false;

        // The report is assembled inside this block from stored events. If the event list is null
        // or empty, no upload happens and the method instead returns a source that fails with a
        // plain Exception. syncAccountState's error path still calls onTaskDone, so the pending
        // count stays balanced.
        try (io.realm.m realm = io.realm.m.p1()) {

            realm.a1();

            v<CachedEvent> logs_list = this.localStore.findEvents(realm);

            logsAreNullCheck = logs_list == null || logs_list.size() == 0;

            if (!logsAreNullCheck) {

                StringBuilder buf = new StringBuilder();

                // The name reads the other way round: this flag is true when fewer than 500 events
                // are stored. In that case every pending event goes into the report. At 500 or
                // more, only the older ones do (see the filter below).
                logs_full = logs_list.size() < 500;

                CachedEvent logs_last_codeNull = null;
                if (logs_list.size() > 0) {
                    logs_last_codeNull = logs_list.get(logs_list.size() - 1);
                }

                // Cut-off for the capped case, taken from the last element of the list. With 0 as
                // the fallback, nothing passes the strict less-than test.
                long logs_last_code_time = logs_last_codeNull != null ? logs_last_codeNull.getTime() : 0L;

                try {
                    // Walks from the highest index down. Entries that are null or no longer
                    // pending are skipped and are not counted.
                    for (int i = logs_list.size() - 1; i >= 0; i--) {

                        CachedEvent o = logs_list.get(i);

                        if (o == null || !o.isPending()) {
                            continue;
                        }

                        // Example: with 600 events and a cut-off of 1000 s, an event at 999 s is
                        // included and one at 1000 s is not. Below 500 events, time is not checked
                        // at all.
                        boolean process = logs_full || o.getTime() < logs_last_code_time;
                        if (process) {
                            buf.append(o.getTime()).append(" | ").append(o.getMessage()).append("\n");
                            // Tracks the newest included event time in seconds. onDiagnosticsSent
                            // uses it as the mark-sent boundary, so it must not include events
                            // that were left out of the report.
                            logs_last_time = Math.max(logs_last_time, o.getTime());
                            logs_count++;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                boolean isPerm_location = PermissionUtils.hasLocationPermission(this.context);
                boolean isPerm_location_bgr = PermissionUtils.hasBackgroundLocationPermission(this.context);
                boolean isPerm_location_ser = PermissionUtils.isLocationServiceEnabled(this.context);
                boolean isPerm_gps_on = PermissionUtils.isGpsEnabled(this.context);
                boolean isPerm_google_ser = PermissionUtils.isGoogleServicesAvailable(this.context);

                String data = "";

                data += "time = " + System.currentTimeMillis() + "\n";

                data += "logs = " + logs_count + "\n";
                data += "=== Environment:\n";
                data += "ver = 105\n";
                data += "dev = " + Build.DEVICE + "\n";
                data += "ven = " + Build.MANUFACTURER + "\n";
                data += "mod = " + Build.MODEL + "\n";
                data += "sdk = " + Build.VERSION.SDK_INT + "\n";

                com.google.gson.k device = DeviceInfo.collect(this.context);
                if (device != null) {
                    data += "inf = " + device.toString() + "\n";
                }

                data += "=== Locale & Date:\n";
                try {
                    Locale locale = this.context.getResources().getConfiguration().locale;
                    String lang = locale.getLanguage();
                    String country = locale.getCountry();

                    String timeZone = TimeZone.getDefault().getID();

                    data += "tmz_oft = " + timeZone + "\n";
                    data += "loc     = " + lang + "_" + country + "\n";

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                try {
                    data += "===  Account:\n";
                    data += "is_auth     = " + this.isLoggedIn() + "\n";
                    AccountSummary account = this.getAccount();
                    if (account != null) {
                        data += "acc_id      = " + account.id + "\n";

                        data += "acc_sta     = " + account.status + "\n";
                        data += "acc_mod     = " + account.mode + "\n";
                        data += "acc_nxt_mod = " + account.nextMode + "\n";

                        data += "acc_alr_enb = " + account.alarmEnabled + "\n";

                        data += "acc_paid_to = " + account.paidTo + "\n";

                        data += "acc_mst     = " + account.getMainStatus() + "\n";
                        data += "acc_alr     = " + account.getAlarm() + "\n";
                        data += "acc_set_pay = " + account.getPaymentSetup() + "\n";
                        data += "acc_dbt     = " + account.getDebt() + "\n";
                        data += "acc_act     = " + account.getActive() + "\n";
                        data += "acc_dem_swn = " + account.getDemoShown() + "\n";
                        data += "acc_tar_chg = " + account.getTariffChanged() + "\n";

                        if (account.app != null) {
                            data += "app_id      = " + account.app.id + "\n";
                            data += "app_alr_id  = " + account.app.alarmId + "\n";
                            data += "app_mst     = " + account.app.status + "\n";
                            data += "app_usr_id  = " + account.app.userId + "\n";

                            data += "app_mai_dev = " + account.app.mainDevice + "\n";
                            data += "app_dem_at  = " + account.app.demoAt + "\n";
                        }

                    } else {
                        data += "acc = null\n";
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                try {
                    List<DeviceView> buttons = this.getButtonsList();
                    data += "===  Buttons: " + buttons.size() + "\n";

                    for (DeviceView button : buttons) {
                        data += "# id        = " + button.id + "\n";

                        data += "but_imi     = " + button.imei + "\n";
                        data += "but_nam     = " + button.name + "\n";

                        data += "but_bat     = " + button.battery + "\n";
                        data += "but_arm_id  = " + button.alarmId + "\n";

                        data += "but_vrt_typ = " + button.virtType + "\n";
                        data += "but_dev_id  = " + button.deviceId + "\n";

                        data += "but_dev_bnd = " + button.deviceBrand + "\n";
                        data += "but_dev_mod = " + button.deviceModel + "\n";
                        data += "but_acc_tok = " + button.accessToken + "\n";

                        data += "but_is_arm  = " + button.isArmed + "\n";
                        data += "but_is_mai  = " + button.isMain + "\n";
                        data += "but_is_vrt  = " + button.isVirtual + "\n";
                        data += "but_is_act = " + button.isActive() + "\n";

                        data += "but_dev_nam = " + button.deviceName + "\n";

                        data += "but_add_inf = " + button.additionalInfo + "\n";

                        data += "but_phn_tec = " + button.phoneTechData + "\n";

                        data += "but_avt     = " + button.avatar + "\n";

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                data += "=== Permissions:\n";
                try {
                    data += "per_loc     = " + isPerm_location + "\n";
                    data += "per_loc_bgr = " + isPerm_location_bgr + "\n";
                    data += "per_loc_ser = " + isPerm_location_ser + "\n";

                    data += "per_gps_ser = " + isPerm_gps_on + "\n";
                    data += "per_ggl_ser = " + isPerm_google_ser + "\n";
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                data += "=======================\n";

                data += "\n" + buf.toString();
                logs = data;

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The empty case is checked only after the block closes, so the early return does not skip
        // closing it.
        if (logsAreNullCheck) {
            return j.b(emitter -> emitter.b(new Exception()));
        }

        String token = this.prefs.getAuthToken();
        // Copied into final locals so the success callback sees exactly the values this report was
        // built with.
        final long lastTime = logs_last_time;
        final boolean belowLimit = logs_full;
        final String report = logs;
        return this.api.uploadDiagnosticData(token, report).c(response -> onDiagnosticsSent(lastTime, belowLimit, (ApiResponse) response)).g(io.reactivex.t.a.a()).d(io.reactivex.o.b.a.a());

    }

    /**
     * Runs only on a successful response. Events up to sentUpTo (seconds) are marked sent. The
     * diagnostic time is moved forward only when the report covered the whole backlog (fewer than
     * 500 events). After a capped upload, isDueForSync can therefore still return true.
     */
    private void onDiagnosticsSent(long sentUpTo, boolean belowLimit, ApiResponse response) throws Exception {
        if (response != null && response.success) {
            this.localStore.markEventsSent(sentUpTo);

            if (belowLimit) {
                setLastDiagnosticTime(sentUpTo);
            }
        }
    }

    class RefreshTask extends TimerTask {
        @Override
        public void run() {
            runBackgroundCheck();
        }
    }

    /**
     * Stops the alarm timer once the stored account no longer has an alarm id. Otherwise it
     * restarts location tracking on every tick. Exceptions are caught and logged as events,
     * because an exception escaping a TimerTask ends its Timer thread.
     */
    class AlarmTask extends TimerTask {
        @Override
        public void run() {
            try {
                AccountSummary account = getAccount();
                boolean actuallyActive = account != null && account.app != null && account.app.alarmId != null;

                if (!actuallyActive) {
                    stopAlarmTimer();
                    return;
                }

                resumeSync();

            } catch (Exception e) {
                e.printStackTrace();

                logEvent("chk_str_snd e = " + e.toString());
            }
        }
    }
}
