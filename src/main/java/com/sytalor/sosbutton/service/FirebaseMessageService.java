/*
 * Receives Firebase Cloud Messaging messages and turns their data payload into actions and
 * notifications. Each message goes through showNotificationFromData, which reads the loc-key and
 * loc-args fields. A few keys trigger a repository action and stop there, and the rest may emit an
 * event, show a notification and schedule a state refresh. New push tokens are sent to the server
 * through the repository and stored locally once the upload completes. The repository is fetched
 * lazily from the application component on first need.
 */
package com.sytalor.sosbutton.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sytalor.sosbutton.MainApplication;
import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.core.SosRepository;
import com.sytalor.sosbutton.ui.main.SplashActivity;
import com.sytalor.sosbutton.utils.NotificationTexts;

import io.reactivex.disposables.CompositeDisposable;

import java.util.Map;

import org.json.JSONArray;

public class FirebaseMessageService extends FirebaseMessagingService {

    /**
     * Repository obtained through ensureDataManager. It stays null until that runs, and every
     * handler below uses it.
     */
    private SosRepository dataManager;

    /**
     * Holds the token-upload subscription created in onNewToken.
     */
    CompositeDisposable disposables;

    /**
     * Triggered by the GETSYSTEMLOG key. It only asks the repository to upload diagnostics and
     * shows nothing by itself.
     */
    private void sendSystemLog() {
        dataManager.uploadDiagnostics();
    }

    /**
     * Fetches the repository from the application's component once and reuses it on later calls.
     */
    private void ensureDataManager(){
        if( dataManager == null ){
            dataManager = MainApplication.from(this).getAppComponent().getRepository();
        }
    }

    /**
     * Run on the main looper shortly after each handled message: reloads the account and buttons
     * and restarts location updates.
     */
    private void refreshState(){
        dataManager.refreshAccount();
        dataManager.syncButtons();
        dataManager.startLocationUpdates();
    }

    /**
     * Forwards the raw loc-key string to the repository's event bus, so subscribers receive keys
     * such as NOTIFICATION_PCVS_OK unchanged.
     */
    private void reportEvent(String event){
        dataManager.getEventBus().emit(event);
    }

    @Override
    protected void finalize() throws Throwable {
        dataManager = null;
        disposables = null;
        super.finalize();
    }

    /**
     * Only the data map is used. Any notification payload on the RemoteMessage is ignored here.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        showNotificationFromData(remoteMessage.getData());
    }

    @Override
    public void onCreate() {
        // Created before super.onCreate. onNewToken recreates it if it is null when it runs.
        disposables = new CompositeDisposable();

        // Notification channels exist only on Android 8.0 (API 26) and later, so the channel is
        // created only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);
            String description = getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // showNotification posts with this exact channel id, so the two strings must stay
            // identical.
            NotificationChannel mChannel = new NotificationChannel("sosbutton_chanel", name, importance);
            mChannel.setDescription(description);
            NotificationManager notificationManager = getApplicationContext().getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
        }

        super.onCreate();
    }

    /**
     * The token goes to the server only when a dataManager exists and the user is logged in. The
     * push token is stored only after submitPush completes; on error it is printed
     * and not stored.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        ensureDataManager();
        if (dataManager == null){
            return;
        }

        if (!dataManager.isLoggedIn()){
            return;
        }

        // Works on a local reference, and replaces the field when it is null so the subscription
        // always has a container.
        CompositeDisposable disposables = this.disposables;

        if( disposables == null ){
            disposables = new CompositeDisposable();
            this.disposables = disposables;
        }

        // Both the upload and its callbacks run on the IO scheduler, so setPushToken is called off
        // the main thread.
        disposables.add(dataManager.submitPush(token)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribeWith(new io.reactivex.observers.DisposableCompletableObserver() {
                @Override
                public void onError(final Throwable e) {
                    e.printStackTrace();
                }

                @Override
                public void onComplete() {
                    dataManager.setPushToken(token);
                }

            }));
    }

    /**
     * Parses loc-args before checking the key, so malformed JSON throws into the outer catch and
     * no key is handled, including logout.
     */
    public void showNotificationFromData(final Map<String, String> data){
          ensureDataManager();
        if( data == null ){
            return;
        }

        try {
            final String locKey = data.get("loc-key");
            final String locArgs = data.get("loc-args");
            final JSONArray jsonArray = (locArgs != null) ? new JSONArray(locArgs) : null;

            // Messages without a loc-key are dropped with no action, notification or refresh.
            if( locKey == null ){
                return;
            }
            // Ping messages are acknowledged silently: they show nothing and trigger no refresh.
            if ( locKey.equals("NOTIFICATION_USER_APP_PING")){
                return;
            }

            if ( locKey.equals("NOTIFICATION_LOGOUT")){
                // Logout runs asynchronously, and its errors are only printed. The broadcast is
                // sent right away without waiting for it to finish.
                dataManager.logout().subscribe(() -> {}, Throwable::printStackTrace);
                // Local broadcast with the action expired_token_logout, for in-app receivers
                // registered with LocalBroadcastManager.
                final Intent intent = new Intent("expired_token_logout");
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                return;
            }


            // A location request only starts location updates; no notification is shown.
            if ( locKey.equals("NOTIFICATION_DEVICE_GETLOCATION")){
                dataManager.startLocationUpdates();
                return;
            }

            // The switch only adds side effects. Every key that reaches it, handled or not, goes
            // on to the notification and the delayed refresh below.
            switch (locKey){
                case "NOTIFICATION_DEVICE_GETSYSTEMLOG":{
                    sendSystemLog();
                } break;

                // Payment-result keys, all sent unchanged to the event bus so listeners can react
                // to the specific outcome.
                case "NOTIFICATION_PCVS_OK":
                case "NOTIFICATION_RPF_DCL_CRD_ISS":
                case "NOTIFICATION_RPF_EXP_CRD":
                case "NOTIFICATION_RPF_INS_FNDS":
                case "NOTIFICATION_RPF_INV_CRD":
                case "NOTIFICATION_RPF_EXC_WTH_FRQ":
                case "NOTIFICATION_RPF_THR_DS_FL":
                case "NOTIFICATION_RPF_RST_CRD":
                case "NOTIFICATION_RPF_TRNS_PROC":
                case "NOTIFICATION_RPF_OTHER":
                case "NOTIFICATION_PCVS_DCL_CRD_ISS":
                case "NOTIFICATION_PCVS_EXP_CRD":
                case "NOTIFICATION_PCVS_INS_FNDS":
                case "NOTIFICATION_PCVS_INV_CRD":
                case "NOTIFICATION_PCVS_EXC_WTH_FRQ":
                case "NOTIFICATION_PCVS_THR_DS_FL":
                case "NOTIFICATION_PCVS_RST_CRD":
                case "NOTIFICATION_PCVS_TRNS_PROC":
                case "NOTIFICATION_PCVS_OTHER":{
                    reportEvent(locKey);
                } break;
            }

            // Kept in its own try block so that a failure to build or show the notification still
            // lets the refresh below be scheduled.
            try {
                final String text = NotificationTexts.buildNotificationMessage(getApplicationContext(), locKey, jsonArray);
                final String title = getString(R.string.app_name);
                showNotification(text, title);
            }
            catch (Exception e){
                e.printStackTrace();
            }

            {   // refresh data shortly after the message has been handled
                // Posts to the main looper with a 100 ms delay, so the refresh runs after this
                // handler returns rather than inside it.
                final Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.postDelayed(() -> {
                    FirebaseMessageService.this.refreshState();
                }, 100);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A null text means nothing is shown. Every branch gets its notification id from
     * NotificationTexts.nextId().
     */
    public void showNotification(final String text, final String title){
        if( text == null ){
            return;
        }

        try {
            final Intent intent = new Intent(this, SplashActivity.class);
            // Request code 0 with FLAG_UPDATE_CURRENT makes every notification reuse and update
            // one PendingIntent to the splash screen. FLAG_IMMUTABLE is required when targeting
            // Android 12 and later.
            final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE );

            // Below Lollipop (API 21) the builder gets no accent color. Lollipop up to Nougat adds
            // the color, and Oreo and later use the channel-based compat builder.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                final Notification.Builder builder = new Notification.Builder(this)
                                                    .setContentTitle(title)
                                                    .setContentText(text)
                                                    .setAutoCancel(true)
                                                    .setWhen(System.currentTimeMillis())
                                                    .setSmallIcon(R.drawable.ic_notification)
                                                    .setContentIntent(pendingIntent);

                final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                if( manager != null ){
                    manager.notify(NotificationTexts.nextId(), builder.build());
                }
            }
            else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                final Notification.Builder builder = new Notification.Builder(this)
                                                    .setContentTitle(title)
                                                    .setContentText(text)
                                                    .setAutoCancel(true)
                                                    .setWhen(System.currentTimeMillis())
                                                    .setSmallIcon(R.drawable.ic_notification)
                                                    .setColor(this.getResources().getColor(R.color.black_100))
                                                    .setContentIntent(pendingIntent);

                final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                if( manager != null ){
                    manager.notify(NotificationTexts.nextId(), builder.build());
                }
            }
            else {
                final NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "sosbutton_chanel");

                // Big text style lets long messages expand past the single collapsed line.
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                bigTextStyle.bigText(text);

                builder.setContentTitle(title)
                       .setContentText(text)
                       .setAutoCancel(true)
                       .setWhen(System.currentTimeMillis())
                       .setSmallIcon(R.drawable.ic_notification)
                       .setContentIntent(pendingIntent)
                       .setColor(this.getResources().getColor(R.color.black_100, null))
                       .setChannelId("sosbutton_chanel")
                       .setStyle(bigTextStyle);

                final Notification notification = builder.build();
                // NotificationManagerCompat is used on this path, and its result is not checked
                // for null the way the older branches check theirs.
                final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplication());
                notificationManager.notify(NotificationTexts.nextId(), notification);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
}
