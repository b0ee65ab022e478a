/*
 * Sets up the app's Realm database once per process and keeps a background timer running against
 * it. The constructor calls initRealm, which installs buildConfig's settings as the default
 * configuration, opens the file, queries each model class once and then starts a timer that calls
 * compactRealm every ten seconds. Shrinking the file is left to Realm's compact-on-launch hook,
 * which buildConfig wires to shouldCompact. deleteRealm removes the file and reruns initRealm with
 * the same settings.
 */
package com.sytalor.sosbutton.core;

import android.content.Context;

import com.sytalor.sosbutton.data.migration.AppRealmMigration;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.Timer;
import java.util.TimerTask;

public class RealmCompactor {
    /**
     * Volatile so that the unlocked first read in getInstance sees a fully built object.
     */
    private static volatile RealmCompactor instance;
    private Timer timer;
    Context context;

    private RealmCompactor(Context context) {
        this.context = context;
        initRealm();
    }

    private void compactRealm() {
        try {
            RealmConfiguration config = buildConfig();
            Realm.getGlobalInstanceCount(config);
            Realm.getLocalInstanceCount(config);
            try (Realm realm = Realm.getDefaultInstance()) {
                realm.getNumberOfActiveVersions();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Double-checked locking: only the first caller's context is kept, and later arguments are
     * ignored once the instance exists.
     */
    public static RealmCompactor getInstance(Context context) {
        RealmCompactor localInstance = instance;
        if (localInstance == null) {
            synchronized (RealmCompactor.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new RealmCompactor(context);
                }
            }
        }
        return localInstance;
    }

    /**
     * The guard keeps one timer per instance, so initRealm running again from deleteRealm does not
     * add a second schedule.
     */
    private void startTimer() {
        if (timer != null)
            return;
        stopTimer();
        timer = new Timer();
        // Runs at once, then every 10 * 1000 = 10,000 ms.
        timer.schedule(new CompactTask(), 0, 10 * 1000);
    }

    private void stopTimer() {
        try {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteRealm() {
        try {
            Realm.deleteRealm(buildConfig());
            initRealm();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public RealmConfiguration buildConfig() {
        RealmConfiguration.Builder configBuilder = new RealmConfiguration.Builder();
        configBuilder.name("default.realm");
        configBuilder.schemaVersion(22L);
        configBuilder.migration(new AppRealmMigration(context));
        configBuilder.allowWritesOnUiThread(true);
        configBuilder.allowQueryingOnUiThread(true);
        // Realm passes in the file size and the bytes in use when it opens the file, and compacts
        // it if this returns true.
        configBuilder.compactOnLaunch((totalBytes, usedBytes) -> shouldCompact(totalBytes, usedBytes));
        return configBuilder.build();
    }

    public void initRealm() {
        try {
            Realm.init(context);
            RealmConfiguration realmConfig = buildConfig();
            Realm.setDefaultConfiguration(realmConfig);
            // Errors in this block and in the refresh block are only printed, so setup still
            // reaches startTimer.
            try (Realm realm = Realm.getDefaultInstance()) {
                for (Class classRealm : realmConfig.getRealmObjectClasses()) {
                    realm.where(classRealm).findAll();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try (Realm realm = Realm.getDefaultInstance()) {
                realm.refresh();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(0);
        }

        startTimer();
    }

    /**
     * Example: a 60 MiB file with 20 MiB used gives 0.33, so it compacts, while a 40 MiB file
     * never does. A used count that is not positive reads as 0% and compacts any file over the
     * limit.
     */
    private boolean shouldCompact(long totalBytes, long usedBytes) {
        long fifty_mb = 50 * 1024 * 1024;
        if (totalBytes > fifty_mb) {
            double percent = ((usedBytes > 0 && totalBytes > 0) ? ((double) usedBytes / totalBytes) : 0.0);
            return percent < 0.5;
        }
        return false;
    }

    class CompactTask extends TimerTask {
        @Override
        public void run() {
            compactRealm();
        }
    }
}
