/*
 * Connects the app's screens to the server API, to the preferences store and to a local Realm
 * store. Most network calls are built as RxJava Singles: they read the auth token from prefs when
 * the call is built, run on the io scheduler and deliver on the main thread. A doOnSuccess step
 * writes the result locally and sometimes emits an event on the bus. Two Timers drive background
 * work. A refresh timer checks every five minutes whether to upload a diagnostic report. An alarm
 * timer polls the stored account every seven seconds while an alarm id is present. Events logged
 * through logEvent are written to the store, and prepareDiagnostics later packs them into the
 * report it uploads.
 */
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
import com.sytalor.sosbutton.response.CodeExpiry;
import com.sytalor.sosbutton.response.LoginResponse;
import com.sytalor.sosbutton.response.NotificationCount;
import com.sytalor.sosbutton.response.NotificationList;
import com.sytalor.sosbutton.response.PaymentHistoryResponse;
import com.sytalor.sosbutton.response.HtmlResponse;
import com.sytalor.sosbutton.storage.prefs.ParentalControlPrefs;
import com.sytalor.sosbutton.data.network.ParentalService;
import com.sytalor.sosbutton.service.AutoStartHelper;
import com.sytalor.sosbutton.service.ServiceManager;
import com.sytalor.sosbutton.service.location.LocationReporter;
import com.sytalor.sosbutton.utils.CroppedPhoto;
import com.sytalor.sosbutton.utils.AppUtils;
import com.sytalor.sosbutton.utils.DeviceInfo;
import com.sytalor.sosbutton.utils.PermissionUtils;
import com.sytalor.sosbutton.utils.SharedInstance;

import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.subjects.PublishSubject;
import io.realm.RealmResults;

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

/**
 * Each network method reads the auth token from prefs when it builds its request. A token stored
 * by saveLoginData is therefore used by every request built afterwards.
 */
public class SosRepository {

    /**
     * Used for system services, resources, permission checks and starting or stopping the service.
     * getMapsApiKey and startServiceForeground return or do nothing when it is null.
     */
    private final Context context;
    private final ParentalControlPrefs prefs;
    private final RealmDataStore localStore;
    private final ParentalService api;
    private final StringEventRelay eventBus;

    /**
     * Number of counted subscriptions still in flight. addDisposable and logEvent raise it and
     * onTaskDone lowers it. Example: two counted calls are in flight. The first to finish brings
     * the count to 1 and clears nothing. The second brings it to 0 and clears both.
     */
    private final AtomicInteger pendingCount = new AtomicInteger();
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    private final AnalyticsTracker analytics;
    private final PushTokenRegistrar pushTokenRegistrar;

    /**
     * Non-null only while the alarm polling timer runs. startAlarmTimer and stopAlarmTimer are
     * synchronized and use null as the running flag, so at most one alarm timer exists at a time.
     */
    private Timer alarmTimer;
    /**
     * Set by startRefreshTimer and nulled by cancelRefreshTimer. The latter can be reached from
     * the timer's own task through runBackgroundCheck.
     */
    private Timer refreshTimer;

    /**
     * Filled from the hints string in prefs by bindCache. saveHints writes its JSON back, so
     * changes made through getButtonCache reach prefs only when saveHints is called.
     */
    private final ButtonFlags buttonCache;
    /**
     * Set through setReady and returned by isReady; no other method in this class reads it.
     */
    private boolean ready;

    /**
     * Everything here runs on the constructing thread, in order. The migrator and cache binding
     * come before the refresh is scheduled, and APP_INIT is the last step. Its counted
     * subscription starts only after every collaborator has been created.
     */
    public SosRepository(Context appContext, ParentalControlPrefs prefs, ParentalService api, RealmDataStore localStore, StringEventRelay eventBus) {
        this.context = appContext;
        this.prefs = prefs;
        this.api = api;
        this.localStore = localStore;
        this.eventBus = eventBus;
        // AnalyticsTracker and PushTokenRegistrar receive this instance before buttonCache is
        // assigned and before the steps below have run.
        this.analytics = new AnalyticsTracker(appContext, this);
        this.pushTokenRegistrar = new PushTokenRegistrar(appContext, this);
        this.buttonCache = new ButtonFlags();

        net.danlew.android.joda.JodaTimeAndroid.init(appContext);
        installRxErrorHandler();
        RealmCompactor.getInstance(appContext);
        startStartupTask();
        bindCache();
        // The stored auth token is handed over at start-up. saveLoginData makes the same call
        // again with the new token after each login.
        SharedInstance.getInstance().logEvent(this.prefs.getAuthToken());
        AutoStartHelper.collectIntents(appContext);
        // The Places key comes from resources through getMapsApiKey, which returns null only when
        // context is null.
        Places.initialize(appContext, getMapsApiKey());
        scheduleStatusRefresh();
        onInit();
        refreshAnalytics();
        logEvent("APP_INIT");
    }

    /**
     * Loads the button cache from the stored hints. This runs after the startup migrator has had
     * its chance to update prefs.
     */
    private void bindCache() {
        buttonCache.fromJson(getHints());
    }

    // Starts the periodic status refresh five minutes from now.
    private void scheduleStatusRefresh() {
        // Each call posts a fresh delayed start. startRefreshTimer cancels any earlier timer
        // first, so the calls at construction and after each login still leave one refresh timer
        // running.
        new Handler(Looper.getMainLooper()).postDelayed(this::startRefreshTimer, 300000L);
    }

    /**
     * Empty hook called near the end of the constructor. An override in a subclass would run
     * before that subclass's own field initialisers, because the superclass constructor is still
     * executing.
     */
    public void onInit() { }

    /**
     * Sets the process-wide RxJavaPlugins handler for errors that no subscriber can receive, such
     * as a request that fails after disposables.clear() has disposed its subscription. IO errors
     * and interrupts are dropped silently. NullPointer, IllegalArgument and IllegalState
     * exceptions go to the current thread's uncaught-exception handler. Anything else is only
     * logged.
     */
    private void installRxErrorHandler() {
        io.reactivex.plugins.RxJavaPlugins.setErrorHandler(throwable -> {
            if (throwable instanceof UndeliverableException) {
                // Unwrapped once, so the type checks below look at the failure itself rather than
                // the wrapper.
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

    /**
     * Stores the list before emitting ACTION_REFRESH_BUTTONS, so listeners that read the store on
     * that event see the new devices.
     */
    private void applyButtons(List<Device> data) {
        this.localStore.saveDevices(data);
        this.eventBus.emit("ACTION_REFRESH_BUTTONS");
    }

    /**
     * A null response or a null list leaves the stored payment history as it was.
     */
    private void onPaymentHistoryLoaded(PaymentHistoryResponse history) throws Exception {
        if (history != null) {
            List<TransactionEntity> items = history.paymentHistory;
            if (items != null) {
                this.localStore.savePaymentHistory(items);
            }
        }
    }

    /**
     * Success and error end the same way because only the pending count is tracked for event
     * writes; the Boolean itself is ignored.
     */
    private void onEventDone(Boolean resp) throws Exception {
        this.onTaskDone();
    }

    private void onEventError(Throwable throwable) throws Exception {
        this.onTaskDone();
    }

    /**
     * Pairs with addDisposable and logEvent. Every subscription added there must reach this
     * exactly once, on success or on error. disposables.clear() runs only when the last pending
     * one finishes. A missed call keeps the count above zero for good.
     */
    private synchronized void onTaskDone() {
        if (this.pendingCount.decrementAndGet() == 0) {
            this.disposables.clear();
        }
    }

    /**
     * Error end of uploadDiagnostics. Paired with onRefreshDone so that each diagnostics upload
     * lowers the pending count exactly once.
     */
    private void onRequestError(Throwable throwable) throws Exception {
        this.onTaskDone();
    }

    /**
     * Counted through addDisposable and balanced by onRefreshDone or onRequestError. When no
     * account is stored it returns before anything is counted, so the pending count is unchanged.
     */
    public synchronized void uploadDiagnostics() {
        if (!this.isLoggedIn()) {
            return;
        }
        this.addDisposable(this.prepareDiagnostics().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(response -> SosRepository.this.onRefreshDone(response), throwable -> SosRepository.this.onRequestError(throwable)));
    }

    private void onRefreshDone(ApiResponse response) throws Exception {
        this.onTaskDone();
    }

    /**
     * Synchronized together with onTaskDone, so an increment cannot fall between another thread's
     * decrement to zero and its clear.
     */
    private synchronized void addDisposable(io.reactivex.disposables.Disposable disposable) {
        this.pendingCount.incrementAndGet();
        this.disposables.add(disposable);
    }

    /**
     * Called on every AlarmTask tick while an alarm is active, and also reached after login
     * through onLoginComplete.
     */
    public synchronized void startLocationUpdates() {
        LocationTracker.getInstance(this).initServices();
    }

    /**
     * Sends the file at photoURL as the multipart part "photo" under the file's own name; the path
     * is not checked here. On success only an upload_button_avatar event is logged, and no stored
     * device is changed.
     */
    public Single<ApiResponse> submitMedia(String photoURL, int buttonId) {
        String token = this.prefs.getAuthToken();
        File file = new File(photoURL);
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("photo", file.getName(), requestFile);
        // doOnSuccess sits above observeOn, so its side effect runs before the result is handed to
        // the main thread. The other request methods use the same order, so local data is already
        // written when the caller's success callback runs.
        return this.api.uploadButtonAvatar(token, buttonId, body).doOnSuccess(response -> this.onAvatarUploaded(response)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * The response payload is a card list, and onPaymentCardDeleted writes it to the store.
     */
    public Single<ApiResponse<List<PaymentCardEntity>>> deletePaymentCard(int subscriptionId) {
        String deviceToken = this.prefs.getAuthToken();
        com.google.gson.JsonObject body = new com.google.gson.JsonObject();
        body.addProperty("subscription_id", subscriptionId);
        return this.api.deletePaymentCard(deviceToken, body).doOnSuccess(response -> this.onPaymentCardDeleted(response)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Uses the same body as deletePaymentCard; the returned card list is stored by
     * onDefaultCardSet.
     */
    public Single<ApiResponse<List<PaymentCardEntity>>> setDefaultPaymentCard(int subscriptionId) {
        String deviceToken = this.prefs.getAuthToken();
        com.google.gson.JsonObject body = new com.google.gson.JsonObject();
        body.addProperty("subscription_id", subscriptionId);
        return this.api.setDefaultPaymentCard(deviceToken, body).doOnSuccess(response -> this.onDefaultCardSet(response)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    private void onAvatarUploaded(ApiResponse response) throws Exception {
        this.logEvent("upload_button_avatar");
    }

    /**
     * The payload is cast to a raw List and handed to the store as the card list. A null response
     * or payload keeps the cards already stored.
     */
    private void storePaymentCards(ApiResponse response) throws Exception {
        if (response != null) {
            Object data = response.payload;
            if (data != null) {
                this.localStore.savePaymentCards((List) data);
            }
        }
    }

    private void onPaymentCardDeleted(ApiResponse response) throws Exception {
        if (response != null) {
            Object data = response.payload;
            if (data != null) {
                this.localStore.savePaymentCards((List) data);
            }
        }
    }

    private void onDefaultCardSet(ApiResponse response) throws Exception {
        if (response != null) {
            Object data = response.payload;
            if (data != null) {
                this.localStore.savePaymentCards((List) data);
            }
        }
    }

    /**
     * On success the stored cards are removed and the returned account is applied. Through
     * applyAccount this may start or stop the alarm timer.
     */
    public Single<ApiResponse<Account>> cancelSubscriptionFromApi() {
        String token = this.prefs.getAuthToken();
        return this.api.cancelSubscription(token).doOnSuccess(response -> this.onSubscriptionCancelled(response)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * The stored cards are cleared before the returned account is applied, so no stale cards
     * remain alongside it.
     */
    private void onSubscriptionCancelled(ApiResponse response) throws Exception {
        if (response != null && response.payload != null) {
            this.localStore.deletePaymentCards();
            this.applyAccount((Account) response.payload);
        }
    }

    /**
     * Sent without the auth token. On success the modes and prices are written as local tariffs
     * through applyPaymentSettings.
     */
    public Single<PricingConfig> getPaymentSettings() {
        return this.api.getPaymentSettings().doOnSuccess(settings -> this.applyPaymentSettings(settings)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    public Single<ApiResponse<List<PaymentCardEntity>>> getSavedCardsFromApi() {
        String deviceToken = this.prefs.getAuthToken();
        return this.api.downloadPaymentCards(deviceToken).doOnSuccess(response -> this.storePaymentCards(response)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * On success the payment history list is written to the store, unless the response or its list
     * is null.
     */
    public Single<PaymentHistoryResponse> loadPaymentHistory() {
        String deviceToken = this.prefs.getAuthToken();
        return this.api.downloadPaymentHistory(deviceToken).doOnSuccess(history -> this.onPaymentHistoryLoaded(history)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Posted to the main looper by startAlarmService on Android O and later, where a foreground
     * start is needed.
     */
    private void startServiceForeground() {
        if (this.context != null) {
            this.context.startForegroundService(ServiceManager.getStartIntent(this.context));
        }
    }

    private void applyPaymentSettings(PricingConfig value) throws Exception {
        if (value != null) {
            this.saveSettings(value.modes, value.prices);
        }
    }

    /**
     * onUserAccount applies the account only when the response's success flag is also set. The
     * subscription-cancel path checks the payload only.
     */
    public Single<ApiResponse<Account>> requestAccountFromApi() {
        String token = prefs.getAuthToken();
        return api.downloadUserAccount(token).doOnSuccess(response -> onUserAccount(response)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * The migrator's run method is called directly, so it finishes on the constructing thread
     * before bindCache reads hints.
     */
    private void startStartupTask() {
        LocalStorageMigrator task = new LocalStorageMigrator(context, SosRepository.this, prefs);
        task.run();
    }

    /**
     * Cancelling first keeps a single refresh timer even when scheduleStatusRefresh has fired more
     * than once.
     */
    private void startRefreshTimer() {
        cancelRefreshTimer();

        refreshTimer = new Timer();
        // Delay 0 and period 5 × 60 × 1000 = 300000 ms. The first check runs as soon as the timer
        // starts, then every five minutes. A Timer runs its tasks on its own thread, so
        // RefreshTask runs off the main thread.
        refreshTimer.schedule(new RefreshTask(), 0, (long) 5 * 60 * 1000);
    }

    /**
     * A cancelled Timer cannot schedule again, so the field is nulled and the next
     * startRefreshTimer creates a new one.
     */
    private void cancelRefreshTimer() {
        Timer timer = this.refreshTimer;
        if (timer != null) {
            timer.cancel();
            refreshTimer = null;
        }
    }

    /**
     * Requires a non-null response, a payload and a true success flag; otherwise the stored
     * account is left unchanged.
     */
    private void onUserAccount(ApiResponse response) throws Exception {
        if (response != null && response.payload != null && response.success) {
            this.applyAccount((Account) response.payload);
        }
    }

    /**
     * Exceptions are caught, so a local storage failure does not turn the server's successful
     * answer into an error for the caller.
     */
    private void onButtonEdited(ApiResponse response) throws Exception {
        try {
            if (response != null && response.payload != null) {
                this.localStore.saveDevice((Device) response.payload);
            }
            this.logEvent("edit_button");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing is stored and nothing is logged; the caller receives the raw response on the main
     * thread.
     */
    public Single<ApiResponse> enableAlarm() {
        String token = this.prefs.getAuthToken();
        return this.api.enableAlarm(token).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * The local device is removed only when the response carries a payload, but delete_button is
     * logged in both cases.
     */
    private void onButtonDeleted(int buttonId, ApiResponse response) throws Exception {
        try {
            if (response != null && response.payload != null) {
                this.localStore.deleteDevice(buttonId);
            }
            this.logEvent("delete_button");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The label is fixed to "green". Gson writes a null String as JSON null, so name, virt_type
     * and user_phone are always present. additional_info and imei are left out entirely when null.
     */
    public Single<ApiResponse<Device>> editButton(int buttonId, String name, String imei, String phone, String additionalInfo, String virtType) {
        String deviceToken = this.prefs.getAuthToken();
        com.google.gson.JsonObject requestData = new com.google.gson.JsonObject();
        requestData.addProperty("name", name);
        requestData.addProperty("label", "green");
        requestData.addProperty("virt_type", virtType);
        requestData.addProperty("user_phone", phone);
        if (additionalInfo != null) {
            requestData.addProperty("additional_info", additionalInfo);
        }
        if (imei != null) {
            requestData.addProperty("imei", imei);
        }
        return this.api.editButton(deviceToken, buttonId, requestData).doOnSuccess(response -> this.onButtonEdited(response)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    public Single<ApiResponse> enableDemoAlarm() {
        String token = this.prefs.getAuthToken();
        return this.api.enableDemoAlarm(token).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * A buttonId of -1 means no button: device_id is then left out of the body.
     */
    public Single<ApiResponse> changeButtonPhone(String newPhone, int buttonId) {
        String token = prefs.getAuthToken();
        com.google.gson.JsonObject body = new com.google.gson.JsonObject();
        body.addProperty("new_phone", newPhone);
        if (buttonId != -1) {
            body.addProperty("device_id", buttonId);
        }
        return api.changeButtonPhone(token, body).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Posts to the same endpoint as changeButtonPhone, with the confirmation code added to the
     * body.
     */
    public Single<ApiResponse> changeButtonPhoneV2(String code, String newPhone, int buttonId) {
        String token = prefs.getAuthToken();
        com.google.gson.JsonObject body = new com.google.gson.JsonObject();
        body.addProperty("new_phone", newPhone);
        body.addProperty("code", code);
        if (buttonId != -1) {
            body.addProperty("device_id", buttonId);
        }
        return api.changeButtonPhone(token, body).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    public Single<ApiResponse> setNotificationsViewed() {
        String deviceToken = this.prefs.getAuthToken();
        return this.api.setReadNotifications(deviceToken).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    public Single<ApiResponse> linkPaymentAgreement() {
        String deviceToken = this.prefs.getAuthToken();
        return this.api.autoPay(deviceToken).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Starts the phone login. resolveDeviceId may create and persist the device id here on first
     * use. Nothing is stored from the response; sendCodeCheckRequest completes the login.
     */
    public Single<ApiResponse> generateCode(String phone) {
        com.google.gson.JsonObject requestData = new com.google.gson.JsonObject();
        requestData.addProperty("phone", phone);
        requestData.addProperty("device_identifier", this.resolveDeviceId());
        requestData.addProperty("device_type", "android");
        requestData.addProperty("package_name", this.context.getPackageName());
        // tz is the time zone ID from TimeZone, such as "America/Los_Angeles", not a numeric
        // offset.
        requestData.addProperty("tz", TimeZone.getDefault().getID());
        // The technical data is optional; when it is null, phone_technical_data is left out of the
        // body.
        com.google.gson.JsonObject deviceInfo = DeviceInfo.buildDeviceInfo(this.context);
        if (deviceInfo != null) {
            requestData.add("phone_technical_data", deviceInfo);
        }
        return this.api.login(requestData).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Phone flow: redirectedFromApp is false, so existUser decides between a login and a sign-up
     * event.
     */
    private void onVerified(ApiResponse response) throws Exception {
        this.onLoginComplete(response, false);
    }

    /**
     * Tokens are stored first so SharedInstance holds the new auth token before later requests.
     * applyAccount then makes isLoggedIn true. The label is "code" for loginFromCode and "phone"
     * for an existing phone user. A new phone user is logged as a sign-up instead. A null payload or
     * tokens field is caught here, and every step after the failing one is skipped.
     */
    private void onLoginComplete(ApiResponse<LoginResponse> response, boolean redirectedFromApp) {
        try {
            this.saveLoginData(response.payload.tokens.accessToken, response.payload.tokens.refreshToken, response.payload.tokens.accessTokenExpiresAt);
            this.applyAccount(response.payload.account);
            this.applyButtons(response.payload.devices);
            // Restarts the five-minute refresh schedule, which runBackgroundCheck cancels while no
            // account is stored.
            this.scheduleStatusRefresh();
            LocationTracker.getInstance(this).initServices();
            if (redirectedFromApp || response.payload.existUser) {
                this.logLogin(redirectedFromApp ? "code" : "phone");
            } else {
                this.logSignUp();
            }
            this.refreshAnalytics();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The phone and code are checked together with the same device fields that generateCode sends.
     * On success onVerified stores the tokens, account and devices.
     */
    public Single<ApiResponse<LoginResponse>> sendCodeCheckRequest(String code, String phone) {
        com.google.gson.JsonObject body = new com.google.gson.JsonObject();
        body.addProperty("phone", phone);
        body.addProperty("code", code);
        body.addProperty("device_identifier", this.resolveDeviceId());
        body.addProperty("device_type", "android");
        body.addProperty("package_name", this.context.getPackageName());
        body.addProperty("tz", TimeZone.getDefault().getID());
        com.google.gson.JsonObject techData = DeviceInfo.buildDeviceInfo(this.context);
        if (techData != null) {
            body.add("phone_technical_data", techData);
        }
        return this.api.verification(body).doOnSuccess(response -> this.onVerified(response)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Builds the same body as editButton but posts it to createButton. onButtonCreated then stores
     * the returned device and logs create_button.
     */
    public Single<ApiResponse<Device>> registerButton(String name, String imei, String phone, String additionalInfo, String virtType) {
        String deviceToken = this.prefs.getAuthToken();
        com.google.gson.JsonObject body = new com.google.gson.JsonObject();
        body.addProperty("name", name);
        body.addProperty("label", "green");
        body.addProperty("virt_type", virtType);
        body.addProperty("user_phone", phone);
        if (additionalInfo != null) {
            body.addProperty("additional_info", additionalInfo);
        }
        if (imei != null) {
            body.addProperty("imei", imei);
        }
        return this.api.createButton(deviceToken, body).doOnSuccess(response -> this.onButtonCreated(response)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    private void onButtonCreated(ApiResponse response) throws Exception {
        try {
            if (response != null && response.payload != null) {
                this.localStore.saveDevice((Device) response.payload);
            }
            this.logEvent("create_button");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs in with a code alone, without a phone. Success goes through onLoginComplete with
     * redirectedFromApp true.
     */
    public Single<ApiResponse<LoginResponse>> loginFromCode(String code) {
        com.google.gson.JsonObject body = new com.google.gson.JsonObject();
        body.addProperty("code", code);
        body.addProperty("device_identifier", this.resolveDeviceId());
        body.addProperty("device_type", "android");
        body.addProperty("package_name", this.context.getPackageName());
        body.addProperty("tz", TimeZone.getDefault().getID());
        com.google.gson.JsonObject techData = DeviceInfo.buildDeviceInfo(this.context);
        if (techData != null) {
            body.add("phone_technical_data", techData);
        }
        return this.api.loginCode(body).doOnSuccess(response -> this.onLoginCodeComplete(response)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    private void onLoginCodeComplete(ApiResponse response) throws Exception {
        this.onLoginComplete(response, true);
    }

    public Single<HtmlResponse> requestPlan() {
        String deviceToken = this.prefs.getAuthToken();
        return this.api.requestSubscription(deviceToken).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    public Single<ApiResponse> submitPayCode(String code) {
        String deviceToken = this.prefs.getAuthToken();
        com.google.gson.JsonObject body = new com.google.gson.JsonObject();
        body.addProperty("code", code);
        return this.api.payCode(deviceToken, body).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * buttonId is captured by the lambda because the response is not used to find which local
     * device to drop.
     */
    public Single<ApiResponse> removeButton(int buttonId) {
        String token = this.prefs.getAuthToken();
        return this.api.deleteButton(token, buttonId).doOnSuccess(response -> this.onButtonDeleted(buttonId, (ApiResponse) response)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Nothing is stored on success. getButton and getButtonsList take the main device id from the
     * stored account.
     */
    public Single<ApiResponse> setMainButton(int buttonId) {
        String token = this.prefs.getAuthToken();
        return this.api.setMainButton(token, buttonId).doOnSuccess(response -> this.onMainButtonSet(response)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    private void onMainButtonSet(ApiResponse response) throws Exception {
        try {
            this.logEvent("set_main_button");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Single<ApiResponse<NotificationCount>> requestNotificationCount() {
        String token = prefs.getAuthToken();
        return api.downloadNotificationsCount(token).doOnSuccess(count -> onNotificationCountReceived(count)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * The count is written to prefs before ACTION_REFRESH_NOTIFICATIONS_COUNT is emitted, so
     * listeners reading getNotificationsCount see the new value.
     */
    private void onNotificationCountReceived(ApiResponse response) throws Exception {
        if (response != null) {
            Object data = response.payload;
            if (data != null) {
                this.setNotificationsCount(((NotificationCount) data).notificationCount);
                this.eventBus.emit("ACTION_REFRESH_NOTIFICATIONS_COUNT");
            }
        }
    }

    /**
     * The event is written only when the Single is subscribed, on the scheduler that logEvent
     * applies.
     */
    private Single<Boolean> createEventSingle(String message) {
        return Single.create(s -> this.postEvent(message, s));
    }

    /**
     * eventTime is in whole seconds; for example 1700000000123 ms becomes 1700000000. eventId is a
     * hash of the message joined to the millisecond time.
     */
    private CachedEvent buildEvent(String message) {
        CachedEvent event = new CachedEvent();
        long currentTimeMillis = System.currentTimeMillis();
        event.eventTime = (int) (currentTimeMillis / 1000L);
        event.eventId = AppUtils.hash(message + " | " + currentTimeMillis);
        event.eventData = message;
        return event;
    }

    /**
     * A null or empty stored id is replaced by a generated one and persisted, so later calls
     * return that same id.
     */
    private String resolveDeviceId() {
        String deviceId = this.prefs.getDeviceId();
        if (deviceId == null || deviceId.length() == 0) {
            deviceId = AppUtils.generateDeviceId(this.context);
            this.prefs.setDeviceId(deviceId);
        }
        return deviceId;
    }

    /**
     * Writes on the calling thread and is not counted, unlike logEvent, which writes on the io
     * scheduler.
     */
    public void saveEvent(String message) {
        this.localStore.saveEvent(this.buildEvent(message));
    }

    public void logEvent(String data) {
        // Counted before subscribing: timer threads log too, and their result may reach onTaskDone
        // on the main thread before the subscription is added.
        this.pendingCount.incrementAndGet();
        this.disposables.add(this.createEventSingle(data).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(ok -> this.onEventDone(ok), throwable -> this.onEventError(throwable)));
    }

    /**
     * Due when the last full upload was not today, or when 500 or more events are stored.
     * Examples: uploaded today with 120 events → false; uploaded today with 500 → true; never
     * uploaded, stored time 0 → true.
     */
    public boolean isDueForSync() {
        long uploadTime = this.getStoredTime();
        // The stored time is in seconds, while DateUtils.isToday expects milliseconds.
        long uploadTimeMillis = uploadTime * 1000L;
        boolean uploadedToday = DateUtils.isToday(uploadTimeMillis);

        long eventCount;

        try (io.realm.Realm realm = io.realm.Realm.getDefaultInstance()) {
            // refresh updates this Realm instance to the latest committed writes before counting,
            // including events written from other threads.
            realm.refresh();
            eventCount = this.localStore.countEvents(realm);
        }

        boolean belowLimit = eventCount < 500;

        return !uploadedToday || !belowLimit;
    }

    /**
     * Runs inside runBackgroundCheck's lock on the refresh timer thread. uploadDiagnostics then
     * repeats the login check.
     */
    private synchronized void uploadDiagnosticsIfDue() {

        if (!isDueForSync()) return;

        uploadDiagnostics();

    }

    /**
     * Both conditions read the stored account through getAccount; each read opens its own Realm
     * instance.
     */
    private boolean canSync() {
        return isLoggedIn() && getAccount() != null;
    }

    private long getStoredTime() {
        return this.prefs.getDiagnosticUploadTime();
    }

    /**
     * A null pushToken sends an empty body. The token is stored only after the
     * call succeeds. Any failure overwrites it with an empty string.
     */
    public io.reactivex.Completable submitPush(String pushToken) {
        String token = prefs.getAuthToken();
        com.google.gson.JsonObject body = new com.google.gson.JsonObject();
        if (pushToken != null) {
            body.addProperty("push_token", pushToken);
        }
        return api.refreshTokenFirebase(token, body).doOnComplete(() -> onPushTokenSent(pushToken)).doOnError(throwable -> onPushTokenFailed(throwable));
    }

    /**
     * Called only when the server call completes, so the stored token changes only after a
     * successful send.
     */
    private void onPushTokenSent(String pushToken) throws Exception {
        setPushToken(pushToken);
    }

    private void onPushTokenFailed(Throwable throwable) throws Exception {
        setPushToken("");
    }

    /**
     * A null activity is ignored, so callers may pass a possibly detached activity.
     */
    public void logScreenView(Activity activity, String screenName) {
        if (activity == null) {
            return;
        }
        this.analytics.logScreenView(activity, screenName);
    }

    public Single<ApiResponse> setPaymentMode(String mode) {
        com.google.gson.JsonObject body = new com.google.gson.JsonObject();
        body.addProperty("mode", mode);
        return this.api.setPaymentMode(body).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Storage errors are printed and swallowed, so applyPaymentSettings never fails the settings
     * Single.
     */
    public void saveSettings(Map modes, Map prices) {
        try {
            this.localStore.saveTariffs(modes, prices);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Called every five minutes by RefreshTask on the timer thread. Without a stored account the
     * timer cancels itself. It starts again only through scheduleStatusRefresh, at construction or
     * after login.
     */
    public synchronized void runBackgroundCheck() {
        if (!this.canSync()) {
            cancelRefreshTimer();
            return;
        }
        uploadDiagnosticsIfDue();
    }

    /**
     * Starts ServiceManager only when it is not already running. From Android O the start is
     * posted to the main thread and uses startForegroundService; older versions call startService
     * directly.
     */
    public synchronized void startAlarmService() {
        try {
            if (!AppUtils.isServiceRunning(ServiceManager.class, this.context)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(this::startServiceForeground);
                } else {
                    this.context.startService(ServiceManager.getStartIntent(this.context));
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The account is saved before anything else, so isLoggedIn and getAccount see it from here on.
     * demoAlarm comes from prefs, not from this account. When prefs report a demo alarm, the
     * demo tutorial flag and the alarm timer are left alone entirely.
     */
    public void applyAccount(Account account) {
        this.localStore.saveAccount(account);
        boolean demoAlarm = isDemoAlarm();
        if (!demoAlarm && account != null && account.getApp() != null && account.getApp().getDemoAlarmAt() != null) {
            this.setDemoTutorialShown(true);
        }
        refreshAnalytics();
        eventBus.emit("ACTION_REFRESH_ACCOUNT");
        if (!demoAlarm) {
            // applyAccount runs on every account save. While an alarm id is present the timer
            // starts only once, because startAlarmTimer returns early when it is running, but the
            // device vibrates on every call. Example: two account refreshes during one alarm give
            // two vibrations.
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
     * Delay and period are both 7000 ms: the first check comes 7 s after start, then one every 7
     * s. The event is logged and the service started only when a new timer was created.
     */
    public synchronized void startAlarmTimer() {
        if (alarmTimer != null) return;

        alarmTimer = new Timer();
        alarmTimer.schedule(new AlarmTask(), 7000, 7000);

        logEvent("srt_alr_bgr_tmr");

        startAlarmService();
    }

    /**
     * Does nothing unless a timer is running, so the service stop, the location stop and the log
     * entry happen once per alarm. AlarmTask may call it on the timer's own thread; cancelling
     * from inside a task lets that task finish and runs no later ones.
     */
    public synchronized void stopAlarmTimer() {
        if (alarmTimer != null) {
            alarmTimer.cancel();
            alarmTimer = null;

            stopAlarmService();
            stopLocationUpdates();

            logEvent("stp_alr_bgr_tmr");
        }
    }

    public synchronized void stopLocationUpdates() {
        LocationTracker.getInstance(this).stopUpdates();
    }

    /**
     * Stops ServiceManager only if it is running; any exception from the check or the stop is
     * printed.
     */
    public synchronized void stopAlarmService() {
        try {
            if (AppUtils.isServiceRunning(ServiceManager.class, this.context)) {
                this.context.stopService(ServiceManager.getStartIntent(this.context));
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Single.create turns an exception thrown by saveEvent into onError. It then reaches
     * onEventError, which still lowers the pending count.
     */
    private void postEvent(String message, SingleEmitter<Boolean> emitter) throws Exception {
        this.localStore.saveEvent(this.buildEvent(message));
        emitter.onSuccess(Boolean.TRUE);
    }

    public Single<ApiResponse<List<Device>>> loadButtons() {
        String token = prefs.getAuthToken();
        return api.downloadButtons(token).doOnSuccess(buttons -> onButtonsDownloaded(buttons)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * The payload is cast to a raw List of devices. A null response or payload stores nothing and
     * emits no refresh event.
     */
    private void onButtonsDownloaded(ApiResponse buttons) throws Exception {
        if (buttons != null) {
            Object data = buttons.payload;
            if (data != null) {
                this.applyButtons((List) data);
            }
        }
    }

    /**
     * loadButtons already stores the devices and emits the refresh event; this wrapper only adds
     * the pending-count bookkeeping.
     */
    public void syncButtons() {
        this.addDisposable(this.loadButtons().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(response -> this.onButtonsSynced(response), throwable -> this.onButtonsSyncFailed(throwable)));
    }

    private void onButtonsSynced(ApiResponse response) throws Exception {
        this.onTaskDone();
    }

    private void onButtonsSyncFailed(Throwable throwable) throws Exception {
        this.onTaskDone();
    }

    /**
     * requestAccountFromApi already applies the account; this wrapper only counts the subscription
     * until it succeeds or fails.
     */
    public void refreshAccount() {
        this.addDisposable(this.requestAccountFromApi().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(response -> this.onAccountSynced(response), throwable -> this.onAccountSyncFailed(throwable)));
    }

    private void onAccountSynced(ApiResponse response) throws Exception {
        this.onTaskDone();
    }

    private void onAccountSyncFailed(Throwable throwable) throws Exception {
        this.onTaskDone();
    }

    /**
     * Downloads the notification list. A null list inside the payload leaves the stored
     * notifications as they are.
     */
    public Single<ApiResponse<NotificationList>> loadEvents() {
        String token = prefs.getAuthToken();
        return api.downloadNotifications(token).doOnSuccess(notifications -> onNotificationsDownloaded(notifications)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    private void onNotificationsDownloaded(ApiResponse notifications) throws Exception {
        if (notifications != null) {
            Object data = notifications.payload;
            if (data != null && ((NotificationList) data).notifications != null) {
                this.localStore.saveNotifications(((NotificationList) data).notifications);
            }
        }
    }

    public Single<CodeExpiry> requestLinkCode() {
        String token = this.prefs.getAuthToken();
        return this.api.generateLinkCode(token).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    public boolean isDemoAlarm() {
        return this.prefs.isDemoAlarm();
    }

    public void setVerifyingButtonPhoneCode(boolean v) {
        this.prefs.setVerifyingButtonPhoneCode(v);
    }

    public boolean isTutorialComplete() {
        return this.prefs.isOnboardingShown();
    }

    /**
     * Reports to analytics and to the local event log. The other tutorial, login, sign-up and
     * purchase methods follow the same pair.
     */
    public void beginTutorial() {
        this.analytics.logTutorialStart();
        logEvent("logTutorialBegin");
    }

    public boolean isDemoClarifyLocation() {
        return this.prefs.isDemoClarifyLocation();
    }

    /**
     * clear() disposes the tracked subscriptions but keeps the container usable for later
     * addDisposable calls. The alarm timer is not touched here.
     */
    public void dispose() {
        io.reactivex.disposables.CompositeDisposable disposables = this.disposables;
        if (disposables == null) return;

        if (!disposables.isDisposed()) {
            this.disposables.clear();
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
     * reports false on errors. The fixed-pattern parser uses
     * Locale.UK so parsing does not depend on the device locale.
     */
    public AccountSummary getAccount() {
        // The display formatter uses the short date pattern of the device locale; a new instance
        // is built on each call.
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
        SimpleDateFormat dateFormatter = new SimpleDateFormat(((SimpleDateFormat) dateFormat).toLocalizedPattern(), Locale.getDefault());
        SimpleDateFormat isoFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK);

        try (io.realm.Realm realm = io.realm.Realm.getDefaultInstance()) {
            realm.refresh();

            Account account = this.localStore.findAccount(realm);
            if (account != null) {
                return AccountSummary.fromAccount(account, isoFormatter, dateFormatter);
            } else {
                return null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public String getMapsApiKey() {
        if (context == null) {
            return null;
        }
        return context.getString(R.string.google_maps_key);
    }

    /**
     * Read from prefs, where onNotificationCountReceived writes it after each count request.
     */
    public int getNotificationsCount() {
        return prefs.getNotificationsCount();
    }

    public boolean isVerifyingButtonPhoneCode() {
        return this.prefs.isVerifyingButtonPhoneCode();
    }

    /**
     * Returns early when no account is stored. The clearing steps share one try block, so a
     * failure skips the rest of that block. The broadcast, the analytics refresh and the timer
     * cancel below still run.
     */
    public void clearSessionData() {
        if (!isLoggedIn()) return;

        try {
            AppUtils.clearData(context);
            // stopAlarmTimer logs an event into the store, and it runs before clearDatabase
            // empties the store.
            stopAlarmTimer();

            prefs.clearAll();
            localStore.clearDatabase();

            analytics.flush();
            LocationTracker.getInstance(this).stopUpdates();

            RealmCompactor.getInstance(context).deleteRealm();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Sent in its own try, so the broadcast goes out even when the clearing above failed
            // part way.
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.sytalor.sosbutton.RefreshDevice"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        refreshAnalytics();
        // With no account left, the refresh timer has nothing to do until the next login schedules
        // it again.
        cancelRefreshTimer();
    }

    /**
     * doFinally runs clearSessionData whether the server call completes, fails or is disposed, so
     * local data is cleared even when the request cannot reach the server.
     */
    public io.reactivex.Completable logout() {
        String token = this.prefs.getAuthToken();
        String deviceId = this.resolveDeviceId();
        return this.api.logout(token, deviceId).doFinally(() -> clearSessionData()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * The pattern {0, 500} means no initial delay, then 500 ms of vibration. Repeat index -1 plays
     * it once. A device without a vibrator returns quietly.
     */
    public void vibrateDevice() {
        try {
            Vibrator vibratorService = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibratorService == null) return;
            if (!vibratorService.hasVibrator()) return;

            long[] waveSteps = new long[]{0, 500};
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibratorService.vibrate(VibrationEffect.createWaveform(waveSteps, -1));
            } else {
                vibratorService.vibrate(waveSteps, -1);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public String getHints() {
        return this.prefs.getHints();
    }

    /**
     * Reads the last fix held by LocationReporter; this class does not track locations itself.
     */
    public LatLng getCurrentLatLng() {
        return LocationReporter.getInstance(this.context, this).getLastLatLng();
    }

    public String getCroppedPhotoPath() {
        return CroppedPhoto.getPath(this.getContext());
    }

    public Context getContext() {
        return this.context;
    }

    public boolean hasLocationPermission() {
        return PermissionUtils.hasLocationPermission(this.context);
    }

    /**
     * time is converted from milliseconds to seconds, for example 1700000000999 → 1700000000.
     * accuracy is the Location's accuracy radius in metres. The coordinates are nested under
     * "location".
     */
    public Single<ApiResponse> uploadLocation(Location location) {
        String deviceToken = this.prefs.getAuthToken();
        com.google.gson.JsonObject coords = new com.google.gson.JsonObject();
        coords.addProperty("lat", location.getLatitude());
        coords.addProperty("lon", location.getLongitude());
        coords.addProperty("time", location.getTime() / 1000L);
        coords.addProperty("accuracy", location.getAccuracy());
        com.google.gson.JsonObject reportPayload = new com.google.gson.JsonObject();
        reportPayload.add("location", coords);
        return api.uploadLocation(deviceToken, reportPayload).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    public String getVerifyingCodeData() {
        return this.prefs.getVerifyingCodeData();
    }

    public void logPurchase(String value, String deviceTitle, String alarmModeTitle) {
        analytics.logPurchase(value, deviceTitle, alarmModeTitle);
        logEvent("logPurchase | " + value + " | " + deviceTitle + " | " + alarmModeTitle);
    }

    /**
     * alarm_id and device_id are always present, as JSON null when null. location is added only
     * when latLong is given, and comment only when it is non-null.
     */
    public Single<ApiResponse> sendAlarmData(LatLng latLong, String comment, String alarmId, String deviceId) {
        String deviceToken = this.prefs.getAuthToken();
        com.google.gson.JsonObject body = new com.google.gson.JsonObject();
        body.addProperty("alarm_id", alarmId);
        body.addProperty("device_id", deviceId);
        if (latLong != null) {
            com.google.gson.JsonObject location = new com.google.gson.JsonObject();
            location.addProperty("lat", latLong.latitude);
            location.addProperty("lon", latLong.longitude);
            body.add("location", location);
        }
        if (comment != null) {
            body.addProperty("comment", comment);
        }
        return this.api.sendAlarmData(deviceToken, body).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * The three tokens and the authorized flag are written before SharedInstance is given the new
     * token; the expiry is kept as the string the server sent.
     */
    public void saveLoginData(String accessToken, String refreshToken, String accessTokenExpiresAt) {
        this.prefs.setAuthToken(accessToken);
        this.prefs.setRefreshToken(refreshToken);
        this.prefs.setAccessTokenExpiresAt(accessTokenExpiresAt);
        this.prefs.setAuthorized(true);
        SharedInstance.getInstance().logEvent(this.prefs.getAuthToken());
    }

    /**
     * Returns 0 both for an empty store and on read errors. The long count is narrowed to int.
     */
    public synchronized int getButtonsCount() {

        int countResult = 0;

        try (io.realm.Realm realm = io.realm.Realm.getDefaultInstance()) {
            countResult = (int) this.localStore.countDevices(realm);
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

    public void setDemoClarifyLocation(boolean shown) {
        prefs.setDemoClarifyLocation(shown);
    }

    public void setLocationDisclaimerShown(boolean shown) {
        prefs.setLocationDisclaimerShown(shown);
    }

    public boolean isLocationDisclaimerShown() {
        return prefs.isLocationDisclaimerShown();
    }

    public void setDemoAlarm(boolean enabled) {
        prefs.setDemoAlarm(enabled);
    }

    public boolean isVerifyingCode() {
        return prefs.isVerifyingCode();
    }

    public void setNotificationsCount(int count) {
        prefs.setNotificationsCount(count);
    }

    public boolean isDemoTutorialShown() {
        return prefs.isDemoTutorialShown();
    }

    public void setDemoTutorialShown(boolean shown) {
        prefs.setDemoTutorialShown(shown);
    }

    public void logAnalyticsEvent(String eventName) {
        analytics.logEvent(eventName);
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
        pushTokenRegistrar.register();
    }

    /**
     * The main device id comes from the stored account and is null when there is no account or no
     * app device. It is passed to DeviceView.fromDevice. Returns null when reading throws.
     */
    public synchronized DeviceView getButton(int buttonId) {
        AccountSummary account = getAccount();
        String mainDeviceId = null;
        if (account != null && account.appDevice != null) {
            mainDeviceId = account.appDevice.mainDeviceId;
        }

        DeviceView button = null;
        try (io.realm.Realm realm = io.realm.Realm.getDefaultInstance()) {
            realm.refresh();
            button = DeviceView.fromDevice(this.localStore.findDeviceById(realm, buttonId), mainDeviceId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return button;
    }

    /**
     * Never returns null; on a read error the list is empty or partly filled.
     */
    public synchronized ArrayList<DeviceView> getButtonsList() {
        ArrayList<DeviceView> res = new ArrayList<>();
        AccountSummary account = this.getAccount();
        String mainDeviceId = null;
        if (account != null && account.appDevice != null) {
            mainDeviceId = account.appDevice.mainDeviceId;
        }
        try (io.realm.Realm realm = io.realm.Realm.getDefaultInstance()) {
            realm.refresh();
            DeviceView.addDevicesTo(res, this.localStore.findDevices(realm), mainDeviceId);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return res;
    }

    /**
     * Formatters are created on each call rather than shared, because SimpleDateFormat is not
     * thread-safe. An error leaves
     * the list empty or partly filled.
     */
    public synchronized ArrayList<PaymentCardInfo> requestCards() {
        ArrayList<PaymentCardInfo> res = new ArrayList<>();

        DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.getDefault());
        SimpleDateFormat timeFormatter = new SimpleDateFormat(((SimpleDateFormat) timeFormat).toLocalizedPattern(), Locale.getDefault());
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
        SimpleDateFormat dateFormatter = new SimpleDateFormat(((SimpleDateFormat) dateFormat).toLocalizedPattern(), Locale.getDefault());
        SimpleDateFormat isoFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK);

        try (io.realm.Realm realm = io.realm.Realm.getDefaultInstance()) {
            realm.refresh();

            PaymentCardInfo.fromRealmList(res, this.localStore.findPaymentCards(realm), context, isoFormatter, dateFormatter, timeFormatter);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return res;
    }

    /**
     * The same formatter set as requestCards, applied to the stored notifications.
     */
    public synchronized ArrayList<NotificationItem> requestNotifications() {
        ArrayList<NotificationItem> res = new ArrayList<>();

        DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.getDefault());
        SimpleDateFormat timeFormatter = new SimpleDateFormat(((SimpleDateFormat) timeFormat).toLocalizedPattern(), Locale.getDefault());
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
        SimpleDateFormat dateFormatter = new SimpleDateFormat(((SimpleDateFormat) dateFormat).toLocalizedPattern(), Locale.getDefault());
        SimpleDateFormat isoFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK);

        try (io.realm.Realm realm = io.realm.Realm.getDefaultInstance()) {
            realm.refresh();

            NotificationItem.fromRealmList(res, this.localStore.findNotifications(realm), context, isoFormatter, dateFormatter, timeFormatter);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return res;
    }

    /**
     * The same formatter set as requestCards, applied to the stored payment history.
     */
    public synchronized ArrayList<TransactionInfo> requestPaymentHistory() {
        ArrayList<TransactionInfo> res = new ArrayList<>();

        DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.getDefault());
        SimpleDateFormat timeFormatter = new SimpleDateFormat(((SimpleDateFormat) timeFormat).toLocalizedPattern(), Locale.getDefault());
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
        SimpleDateFormat dateFormatter = new SimpleDateFormat(((SimpleDateFormat) dateFormat).toLocalizedPattern(), Locale.getDefault());
        SimpleDateFormat isoFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK);

        try (io.realm.Realm realm = io.realm.Realm.getDefaultInstance()) {
            realm.refresh();

            TransactionInfo.fromRealmList(res, this.localStore.findPaymentHistory(realm), context, isoFormatter, dateFormatter, timeFormatter);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return res;
    }

    /**
     * Returns null both when no tariff is stored and on read errors.
     */
    public SosConfig requestSummary() {
        try (io.realm.Realm realm = io.realm.Realm.getDefaultInstance()) {
            realm.refresh();

            DeviceCounters summaryItem = this.localStore.findTariff(realm);
            if (summaryItem != null) {
                return SosConfig.fromSource(summaryItem);
            } else {
                return null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public long getLocationTime() {
        return LocationReporter.getInstance(this.context, this).getLastTime();
    }

    public double getLocationAccuracy() {
        return LocationReporter.getInstance(this.context, this).getAccuracy();
    }

    public String getPushToken() {
        return prefs.getPushToken();
    }

    public void setTutorialComplete(boolean complete) {
        prefs.setOnboardingShown(complete);
    }

    public void setHints(String token) {
        this.prefs.setHints(token);
    }

    public void setVerifyingCodeData(String token) {
        prefs.setVerifyingCodeData(token);
    }

    public void setPushToken(String token) {
        this.prefs.setPushToken(token);
    }

    public void setVerifyingCode(boolean v) {
        this.prefs.setVerifyingCode(v);
    }

    public void setLastDiagnosticTime(long time) {
        this.prefs.setDiagnosticUploadTime(time);
    }

    public void setReady(boolean v) {
        this.ready = v;
    }

    public boolean isReady() {
        return this.ready;
    }

    /**
     * Reads the stored account on every call; tokens in prefs are not checked. Once the database
     * is cleared, this returns false.
     */
    public boolean isLoggedIn() {
        return getAccount() != null;
    }

    public void refreshAnalytics() {
        analytics.logUserProperties();
    }

    /**
     * Serialises the current button cache into prefs; bindCache reads this back at the next
     * construction.
     */
    public void saveHints() {
        this.setHints(this.buttonCache.toJson());
    }

    public boolean isLocationEnabled() {
        return PermissionUtils.isLocationEnabled(this.context);
    }

    // Builds a diagnostic report from the stored events and uploads it; fails when there are no events.
    public Single<ApiResponse> prepareDiagnostics() {

        // Filled inside the Realm block and copied to finals for the upload. logs_last_time ends
        // as the newest included event time in seconds, and logs_full records whether fewer than
        // 500 events were stored.
        long logs_last_time = 0L;
        int logs_count = 0;

        boolean logsAreNullCheck = false;
        String logs = null;

        boolean logs_full = false;

        // The report is assembled inside this block from stored events. If the event list is null
        // or empty, no upload happens and the method instead returns a source that fails with a
        // plain Exception. uploadDiagnostics's error path still calls onTaskDone, so the pending
        // count stays balanced.
        try (io.realm.Realm realm = io.realm.Realm.getDefaultInstance()) {

            realm.refresh();

            RealmResults<CachedEvent> logs_list = this.localStore.findEvents(realm);

            logsAreNullCheck = logs_list == null || logs_list.size() == 0;

            if (!logsAreNullCheck) {

                StringBuilder buf = new StringBuilder();

                // Example: with 120 stored events it is true and every valid event is included.
                // With 500 or more it is false, and only events earlier than the entry at the last
                // index go into this report.
                logs_full = logs_list.size() < 500;

                CachedEvent logs_last_codeNull = null;
                if (logs_list.size() > 0) {
                    logs_last_codeNull = logs_list.get(logs_list.size() - 1);
                }

                long logs_last_code_time = logs_last_codeNull != null ? logs_last_codeNull.eventTime : 0L;

                try {
                    // Walks from the highest index down. Entries that are null or no longer
                    // valid (deleted meanwhile) are skipped and are not counted.
                    for (int i = logs_list.size() - 1; i >= 0; i--) {

                        CachedEvent o = logs_list.get(i);

                        if (o == null || !o.isValid()) {
                            continue;
                        }

                        // Worked case: 600 events, and the entry at the last index has time 1000.
                        // Events at 998 and 999 are appended, while every event at 1000, including
                        // that entry itself, is left out. logs_last_time ends at 999, which
                        // onDiagnosticsSent receives as sentUpTo.
                        boolean process = logs_full || o.eventTime < logs_last_code_time;
                        if (process) {
                            buf.append(o.eventTime).append(" | ").append(o.eventData).append("\n");
                            // A maximum is taken rather than the first or last value seen, since
                            // the loop visits indexes, not times.
                            logs_last_time = Math.max(logs_last_time, o.eventTime);
                            logs_count++;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Permission states are read up front and written into the report's Permissions
                // section further down.
                boolean isPerm_location = PermissionUtils.hasLocationPermission(this.context);
                boolean isPerm_location_bgr = PermissionUtils.hasBackgroundLocationPermission(this.context);
                boolean isPerm_location_ser = PermissionUtils.isLocationEnabled(this.context);
                boolean isPerm_gps_on = PermissionUtils.hasFineLocationPermission(this.context);
                boolean isPerm_google_ser = PermissionUtils.isGooglePlayServicesAvailable(this.context);

                String data = "";

                // This header time is in milliseconds, while the event lines use seconds.
                data += "time = " + System.currentTimeMillis() + "\n";

                data += "logs = " + logs_count + "\n";
                data += "=== Environment:\n";
                data += "ver = 105\n";
                data += "dev = " + Build.DEVICE + "\n";
                data += "ven = " + Build.MANUFACTURER + "\n";
                data += "mod = " + Build.MODEL + "\n";
                data += "sdk = " + Build.VERSION.SDK_INT + "\n";

                com.google.gson.JsonElement device = DeviceInfo.buildDeviceInfo(this.context);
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
                    // is_auth and the account block each read the stored account again through
                    // getAccount.
                    data += "is_auth     = " + this.isLoggedIn() + "\n";
                    AccountSummary account = this.getAccount();
                    if (account != null) {
                        data += "acc_id      = " + account.accountId + "\n";

                        data += "acc_sta     = " + account.status + "\n";
                        data += "acc_mod     = " + account.mode + "\n";
                        data += "acc_nxt_mod = " + account.nextMode + "\n";

                        data += "acc_alr_enb = " + account.alarmEnabled + "\n";

                        data += "acc_paid_to = " + account.paidToDate + "\n";

                        data += "acc_mst     = " + account.isMaster() + "\n";
                        data += "acc_alr     = " + account.hasAlarmId() + "\n";
                        data += "acc_set_pay = " + account.isTariffSet() + "\n";
                        data += "acc_dbt     = " + account.isInDebt() + "\n";
                        data += "acc_act     = " + account.isActive() + "\n";
                        data += "acc_dem_swn = " + account.hasDemoAlarmAt() + "\n";
                        data += "acc_tar_chg = " + account.isModeChanging() + "\n";

                        if (account.appDevice != null) {
                            data += "app_id      = " + account.appDevice.recordId + "\n";
                            data += "app_alr_id  = " + account.appDevice.alarmId + "\n";
                            data += "app_mst     = " + account.appDevice.master + "\n";
                            data += "app_usr_id  = " + account.appDevice.userId + "\n";

                            data += "app_mai_dev = " + account.appDevice.mainDeviceId + "\n";
                            data += "app_dem_at  = " + account.appDevice.demoAlarmAt + "\n";
                        }

                    } else {
                        data += "acc = null\n";
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                try {
                    // getButtonsList opens its own Realm instance. An error here drops only the
                    // rest of the Buttons section.
                    List<DeviceView> buttons = this.getButtonsList();
                    data += "===  Buttons: " + buttons.size() + "\n";

                    for (DeviceView button : buttons) {
                        data += "# id        = " + button.recordId + "\n";

                        data += "but_imi     = " + button.imei + "\n";
                        data += "but_nam     = " + button.name + "\n";

                        data += "but_bat     = " + button.battery + "\n";
                        data += "but_arm_id  = " + button.alarmId + "\n";

                        data += "but_vrt_typ = " + button.virtType + "\n";
                        data += "but_dev_id  = " + button.remoteDeviceId + "\n";

                        data += "but_dev_bnd = " + button.brand + "\n";
                        data += "but_dev_mod = " + button.model + "\n";
                        data += "but_acc_tok = " + button.accessTokenStatus + "\n";

                        data += "but_is_arm  = " + button.hasAlarm + "\n";
                        data += "but_is_mai  = " + button.isCurrentDevice + "\n";
                        data += "but_is_vrt  = " + button.isVirtual + "\n";
                        data += "but_is_act = " + button.isAvailable() + "\n";

                        data += "but_dev_nam = " + button.displayName + "\n";

                        data += "but_add_inf = " + button.additionalInfo + "\n";

                        data += "but_phn_tec = " + button.note + "\n";

                        data += "but_avt     = " + button.photoUrl + "\n";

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

                // The event lines follow the header after a blank line, in the order the loop
                // visited them, from the highest index down.
                data += "\n" + buf.toString();
                logs = data;

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (logsAreNullCheck) {
            return Single.create(emitter -> emitter.onError(new Exception()));
        }

        String token = this.prefs.getAuthToken();
        // Copied into finals for the lambda. belowLimit decides in onDiagnosticsSent whether this
        // upload's time is recorded.
        final long lastTime = logs_last_time;
        final boolean belowLimit = logs_full;
        final String report = logs;
        return this.api.uploadDiagnosticData(token, report).doOnSuccess(response -> onDiagnosticsSent(lastTime, belowLimit, (ApiResponse) response)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());

    }

    /**
     * Runs only on a successful response. Events up to sentUpTo (seconds) are marked sent. The
     * diagnostic time is set to this upload's time (seconds) only when the report covered the
     * whole backlog (fewer than 500 events). After a capped upload, isDueForSync can therefore
     * still return true.
     */
    private void onDiagnosticsSent(long sentUpTo, boolean belowLimit, ApiResponse response) throws Exception {
        if (response != null && response.success) {
            this.localStore.deleteEvents(sentUpTo);

            if (belowLimit) {
                setLastDiagnosticTime(System.currentTimeMillis() / 1000L);
            }
        }
    }

    /**
     * Runs on the refresh Timer's thread. runBackgroundCheck is synchronized on the repository, so
     * it waits for any other synchronized call in progress.
     */
    class RefreshTask extends TimerTask {
        @Override
        public void run() {
            runBackgroundCheck();
        }
    }

    /**
     * Polls the stored account every 7 s while the alarm timer runs. With no alarm id on the app
     * device it stops the timer, the service and location updates; otherwise it starts location
     * updates again.
     */
    class AlarmTask extends TimerTask {
        @Override
        public void run() {
            // Catching here keeps the Timer alive: an exception escaping a TimerTask would end the
            // Timer's thread along with every later tick.
            try {
                AccountSummary account = getAccount();
                boolean actuallyActive = account != null && account.appDevice != null && account.appDevice.alarmId != null;

                if (!actuallyActive) {
                    stopAlarmTimer();
                    return;
                }

                startLocationUpdates();

            } catch (Exception e) {
                e.printStackTrace();

                // The failure text goes into the local event log, so it appears in the next
                // diagnostic report.
                logEvent("chk_str_snd e = " + e.toString());
            }
        }
    }
}
