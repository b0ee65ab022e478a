/*
 * Application entry point that initializes Firebase when the process starts, switches on the
 * ParentalBootCompleteReceiver component, and builds the Dagger component on demand for code that
 * reaches it through from(context).getAppComponent().
 */
package com.sytalor.sosbutton;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.firebase.FirebaseApp;
import com.sytalor.sosbutton.component.AppComponentProvider;
import com.sytalor.sosbutton.component.DaggerAppComponent;
import com.sytalor.sosbutton.di.AppModule;
import com.sytalor.sosbutton.service.ParentalBootCompleteReceiver;

public class MainApplication extends Application {

    private AppComponentProvider appComponent;

    /**
     * Casts the application context, so it works only when MainApplication is the declared
     * application class; otherwise a ClassCastException is thrown.
     */
    public static MainApplication from(Context context) {
        return (MainApplication) context.getApplicationContext();
    }

    /**
     * Built on the first call with an AppModule bound to this application, then reused by later
     * calls.
     */
    public AppComponentProvider getAppComponent() {
        if (appComponent == null) {
            appComponent = DaggerAppComponent.builder()
                    .appModule(new AppModule(this))
                    .build();
        }
        return appComponent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
        ComponentName receiver = new ComponentName(getApplicationContext(), ParentalBootCompleteReceiver.class);
        PackageManager pm = getPackageManager();
        // Enabled on every process start; DONT_KILL_APP keeps the running process alive while the
        // component state changes.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }
}
