/*
 * Foreground service whose only visible work is to show an ongoing notification while it runs. A
 * caller starts it with the intent from getStartIntent. Each start command builds the
 * notification, creating its channel on Android 8.0 and later, and promotes the service to the
 * foreground. The service cannot be bound, and the system does not restart it after it is killed.
 */
package com.sytalor.sosbutton.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.ui.main.SplashActivity;

public class ServiceManager extends Service {

    /**
     * Creates the service channel when needed and returns an ongoing notification, titled with the
     * app name, that cannot be swiped away. Tapping it opens the splash screen.
     */
    private Notification createForegroundNotification(){
        Notification.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);
            String description = getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel("sosbutton_service_chanel", name, importance);
            mChannel.setDescription(description);
            NotificationManager notificationManager = getApplicationContext().getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }

            // On Android 8.0 and later, the builder must carry the id of the channel created just
            // above.
            builder = new Notification.Builder(this,"sosbutton_service_chanel");
        }
        else {
            builder = new Notification.Builder(this);
        }

        final Intent notificationIntent = new Intent(getApplicationContext(), SplashActivity.class);
        final PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        return builder.setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(getResources().getString(R.string.SERVICE_TITLE))
                .setOngoing(true).setAutoCancel(false)
                .setSmallIcon(R.drawable.ic_notification).setContentIntent(pendingIntent).setPriority(Notification.PRIORITY_HIGH)
                .build();
    }

    /**
     * Explicit intent for this service. It carries no extras, and onStartCommand ignores the
     * intent anyway.
     */
    public static Intent getStartIntent(Context context) {
        return new Intent(context, ServiceManager.class);
    }

    /**
     * Returns null, so binding is not supported and the service only runs when started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Removes the foreground notification (true) before teardown, so it does not outlive the
        // service.
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification notification = createForegroundNotification();
        // The same fixed id is used on every start, so repeated start commands replace one
        // notification instead of stacking new ones.
        startForeground(10293847, notification);
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // until it is started again.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(final Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }
}
