/*
 * Builds two static lists of intents that open system settings screens where the user can allow
 * this app to auto-start or keep running in the background. collectIntents creates the lists and
 * then runs each add* helper. Each helper builds one or more candidate intents and probes them
 * with resolveActivity, so only screens that exist on this device are kept. Each add* helper adds
 * at most one intent, normally the first candidate that resolves. The protect list gets its single
 * possible entry only when the protect screen resolves and hasHuaweiStartupManager finds no
 * startup-manager screen.
 */
package com.sytalor.sosbutton.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class AutoStartHelper {

    /**
     * Auto-start and background-whitelist screens found on this device. It stays null until
     * collectIntents runs, and every add* helper except addHuaweiProtectIntent writes here.
     */
    private static List<Intent> autoStartIntents = null;
    /**
     * Holds at most one protect-screen intent, added by addHuaweiProtectIntent. Like
     * autoStartIntents, it is created by collectIntents.
     */
    private static List<Intent> protectIntents = null;

    /**
     * Returns the label the package manager shows for this app, which is passed as an extra to one
     * settings screen.
     */
    private static String getAppLabel(Context context) {
        String label;
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            label = packageManager.getApplicationLabel(applicationInfo).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Falls back to the raw package name so the extra is never left without a value when
            // the package lookup fails.
            label = context.getPackageName();
        }

        return label;
    }

    /**
     * Probes five candidate screens in a fixed order, and the early returns make sure only the
     * first one that resolves is added. For example, if MainActivity is missing but
     * PowerSaverSettings resolves, only PowerSaverSettings is added and the last three are never
     * checked.
     */
    private static void addAsusIntents(final Context context) {

        {
            Intent ai = new Intent();
            ai.setComponent(new ComponentName("com.asus.mobilemanager", "com.asus.mobilemanager.MainActivity"));

            // resolveActivity returns null when no matching activity is installed, so the null
            // check alone decides whether this candidate is kept.
            final ResolveInfo ri = context.getPackageManager().resolveActivity(ai, PackageManager.MATCH_DEFAULT_ONLY);
            if( ri != null ) {
                autoStartIntents.add(ai);
                return;
            }
        }

        {
            Intent ai = new Intent();
            ai.setComponent(new ComponentName("com.asus.mobilemanager", "com.asus.mobilemanager.powersaver.PowerSaverSettings"));

            final ResolveInfo ri = context.getPackageManager().resolveActivity(ai, PackageManager.MATCH_DEFAULT_ONLY);
            if( ri != null ) {
                autoStartIntents.add(ai);
                return;
            }
        }

        {
            Intent ai = new Intent();
            ai.setComponent(new ComponentName("com.asus.mobilemanager", "com.asus.mobilemanager.entry.FunctionActivity"));
            // Unlike the other candidates, this one also carries a data URI, which the resolve
            // check and a later launch both use.
            ai.setData(Uri.parse("mobilemanager://function/entry/AutoStart"));

            final ResolveInfo ri = context.getPackageManager().resolveActivity(ai, PackageManager.MATCH_DEFAULT_ONLY);
            if( ri != null ) {
                autoStartIntents.add(ai);
                return;
            }
        }

        {
            Intent ai = new Intent();
            ai.setComponent(new ComponentName("com.asus.powersaver",
                    "com.asus.powersaver.PowerSaverSettings"));

            final ResolveInfo ri = context.getPackageManager().resolveActivity(ai, PackageManager.MATCH_DEFAULT_ONLY);
            if( ri != null ) {
                autoStartIntents.add(ai);
                return;
            }
        }

        {
            Intent ai = new Intent();
            ai.setComponent(new ComponentName("com.asus.cnmobilemanager",
                    "com.asus.cnmobilemanager.powersaver.PowerSaverSettings"));

            final ResolveInfo ri = context.getPackageManager().resolveActivity(ai, PackageManager.MATCH_DEFAULT_ONLY);
            if( ri != null ) {
                autoStartIntents.add(ai);
                return;
            }
        }
    }

    /**
     * Single candidate with no fallback, so this method adds either one intent or none.
     */
    private static void addYulongIntent(final Context context) {
        Intent ai = new Intent();
        ai.setComponent(new ComponentName("com.yulong.android.security", "com.yulong.android.seccenter.tabbarmain"));

        final ResolveInfo ri = context.getPackageManager().resolveActivity(ai, PackageManager.MATCH_DEFAULT_ONLY);
        if( ri != null ) {
            autoStartIntents.add(ai);
        }
    }

    /**
     * Single candidate: adds one intent when the screen resolves, otherwise nothing.
     */
    private static void addGioneeIntent(final Context context) {
        Intent ai = new Intent();
        ai.setComponent(new ComponentName("com.gionee.softmanager", "com.gionee.softmanager.MainActivity"));

        final ResolveInfo ri = context.getPackageManager().resolveActivity(ai, PackageManager.MATCH_DEFAULT_ONLY);
        if( ri != null ) {
            autoStartIntents.add(ai);
        }
    }

    /**
     * Uses setClassName, which sets the same explicit component that setComponent would.
     */
    private static void addHuaweiProtectIntent(final Context context) {
        Intent ai = new Intent();
        ai.setClassName("com.huawei.systemmanager","com.huawei.systemmanager.optimize.process.ProtectActivity");

        final ResolveInfo ri = context.getPackageManager().resolveActivity(ai, PackageManager.MATCH_DEFAULT_ONLY);
        if( ri != null ) {
            // When a startup-manager screen resolves, the protect screen is skipped, so the
            // protect list only gets this intent on devices that lack every screen probed by
            // hasHuaweiStartupManager.
            if( hasHuaweiStartupManager(context) ) {
                return;
            }
            protectIntents.add(ai);
        }
    }

    /**
     * The second candidate is checked only when the first does not resolve, so at most one of the
     * two is added.
     */
    private static void addLenovoIntents(final Context context) {
        Intent ai = new Intent();
        ai.setComponent(new ComponentName("com.lenovo.powerguard",
                "com.lenovo.ui.whitelist.WhitelistAppsActivity"));

        final ResolveInfo ri = context.getPackageManager().resolveActivity(ai, PackageManager.MATCH_DEFAULT_ONLY);
        if( ri != null) {
            autoStartIntents.add(ai);
            return;
        }

        // Reuses the variable for a new intent object. The first intent is not modified, and it
        // was not added to the list.
        ai = new Intent();
        ai.setComponent(new ComponentName("com.lenovo.apprestriction",
                "com.lenovo.apprestriction.appmanager.AppRestrictionActivity"));
        final ResolveInfo ri2 = context.getPackageManager().resolveActivity(ai, PackageManager.MATCH_DEFAULT_ONLY);
        if( ri2 != null){
            autoStartIntents.add(ai);
        }
    }

    /**
     * The second candidate is only a fallback for when the first screen does not resolve.
     */
    private static void addLetvIntents(final Context context) {
        {
            Intent ai = new Intent();
            ai.setComponent(new ComponentName("com.letv.android.letvsafe",
                    "com.letv.android.letvsafe.AutobootManageActivity"));

            final ResolveInfo ri = context.getPackageManager().resolveActivity(ai, PackageManager.MATCH_DEFAULT_ONLY);
            if( ri != null ) {
                autoStartIntents.add(ai);
                return;
            }
        }

        {
            final Intent ai = new Intent();
            ai.setComponent(new ComponentName("com.letv.android.letvsafe",
                    "com.letv.android.letvsafe.BackgroundAppManageActivity"));

            final ResolveInfo ri = context.getPackageManager().resolveActivity(ai, PackageManager.MATCH_DEFAULT_ONLY);
            if( ri != null ) {
                autoStartIntents.add(ai);
            }
        }
    }

    /**
     * One candidate in its own block. The return only ends the method early, because nothing
     * follows it.
     */
    private static void addOnePlusIntent(final Context context) {
        {
            Intent ai = new Intent();
            ai.setComponent(new ComponentName("com.oneplus.security",
                    "com.oneplus.security.chainlaunch.view.ChainLaunchAppListActivity"));

            final ResolveInfo ri = context.getPackageManager().resolveActivity(ai, PackageManager.MATCH_DEFAULT_ONLY);
            if( ri != null ) {
                autoStartIntents.add(ai);
                return;
            }
        }
    }

    /**
     * Two candidates, with the first that resolves winning. The second is checked through
     * resolveActivity like the first, so it is kept only if the package manager reports a matching
     * activity.
     */
    private static void addSonyIntents(final Context context) {
        {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.sonymobile.superstamina",
                    "com.sonymobile.superstamina.BatteryOptimizationDialog"));

            final ResolveInfo ri = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if( ri != null ) {
                autoStartIntents.add(intent);
                return;
            }
        }

        {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.sonymobile.superstamina",
                    "com.sonymobile.superstamina.XperiaPowerService"));

            final ResolveInfo ri = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if( ri != null ) {
                autoStartIntents.add(intent);
                return;
            }
        }
    }

    /**
     * Four candidates in order, and the first that resolves is added. The first and last use
     * setClassName with the same package and different classes.
     */
    private static void addVivoIntents(final Context context) {
        {
            Intent ai = new Intent();
            ai.setClassName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity");

            final ResolveInfo ri = context.getPackageManager().resolveActivity(ai, PackageManager.MATCH_DEFAULT_ONLY);
            if( ri != null ) {
                autoStartIntents.add(ai);
                return;
            }
        }

        {
            Intent ai = new Intent();
            ai.setComponent(new ComponentName("com.vivo.abe",
                    "com.vivo.applicationbehaviorengine.ui.ExcessivePowerManagerActivity"));

            final ResolveInfo ri = context.getPackageManager().resolveActivity(ai, PackageManager.MATCH_DEFAULT_ONLY);
            if( ri != null ) {
                autoStartIntents.add(ai);
                return;
            }
        }

        {
            Intent ai = new Intent();
            ai.setComponent(new ComponentName("com.vivo.permissionmanager",
                    "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));

            final ResolveInfo ri = context.getPackageManager().resolveActivity(ai, PackageManager.MATCH_DEFAULT_ONLY);
            if( ri != null ) {
                autoStartIntents.add(ai);
                return;
            }
        }

        {
            Intent ai = new Intent();
            ai.setClassName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager");

            final ResolveInfo ri = context.getPackageManager().resolveActivity(ai, PackageManager.MATCH_DEFAULT_ONLY);
            if( ri != null ) {
                autoStartIntents.add(ai);
            }
        }
    }

    /**
     * Must run before any add* helper: those helpers call add on the static lists without a null
     * check and would throw if the lists did not exist yet.
     */
    public static void collectIntents(final Context context){

        // The lists are created only on the first call and then kept, so later calls append to the
        // same lists.
        if( autoStartIntents == null ){
            autoStartIntents = new ArrayList<>();
        }

        if( protectIntents == null ){
            protectIntents = new ArrayList<>();
        }

        // The protect check runs first and writes only to protectIntents. The helpers after it
        // write to autoStartIntents.
        addHuaweiProtectIntent(context);

        // Each helper below adds at most one intent. The helpers do not depend on each other, so
        // on one device several of them can add entries.
        addMiuiIntents(context);

        addVivoIntents(context);

        addGioneeIntent(context);

        addLetvIntents(context);

        addYulongIntent(context);

        addLenovoIntents(context);

        addZteIntents(context);

        addAsusIntents(context);

        addOnePlusIntent(context);

        addSonyIntents(context);

        {
            Intent ai = new Intent();
            ai.setComponent(new ComponentName("com.tinno.customwhitelistapp",
                    "com.tinno.customwhitelistapp.WhitelistAppMainActivity"));

            final ResolveInfo ri = context.getPackageManager().resolveActivity(ai, PackageManager.MATCH_DEFAULT_ONLY);
            if( ri != null ) {
                autoStartIntents.add(ai);
            }
        }

        {
            Intent ai = new Intent();
            ai.setComponent(new ComponentName("com.yulong.android.coolsafe",
                    "com.yulong.android.coolsafe.safeguard.PurviewTabActivity"));

            final ResolveInfo ri = context.getPackageManager().resolveActivity(ai, PackageManager.MATCH_DEFAULT_ONLY);
            if( ri != null ) {
                autoStartIntents.add(ai);
            }
        }

        {
            Intent ai = new Intent();
            ai.setComponent(new ComponentName("com.iqoo.secure",
                    "com.iqoo.secure.ui.activity.autorun.AutoRunListActivity"));

            final ResolveInfo ri = context.getPackageManager().resolveActivity(ai, PackageManager.MATCH_DEFAULT_ONLY);
            if( ri != null ) {
                autoStartIntents.add(ai);
            }
        }

        {
            Intent ai = new Intent();
            ai.setClassName("com.mediatek.security", "com.mediatek.security.ui.AutoBootAppManageActivity");

            final ResolveInfo ri = context.getPackageManager().resolveActivity(ai, PackageManager.MATCH_DEFAULT_ONLY);
            if( ri != null ) {
               autoStartIntents.add(ai);
            }
        }
    }

    /**
     * Three candidates in order, and the first that resolves is added.
     */
    private static void addMiuiIntents(final Context context) {
        {
            // This candidate is matched by action alone with no component, so any installed
            // activity that handles the action with the default category satisfies the check.
            final Intent ai = new Intent();
            ai.setAction("miui.intent.action.OP_AUTO_START");
            // CATEGORY_DEFAULT is added so that an implicit intent resolved with
            // MATCH_DEFAULT_ONLY can match activities that declare the default category.
            ai.addCategory(Intent.CATEGORY_DEFAULT);

            final ResolveInfo ri = context.getPackageManager().resolveActivity(ai, PackageManager.MATCH_DEFAULT_ONLY);
            if (ri != null) {
                autoStartIntents.add(ai);
                return;
            }
        }

        {
            final Intent ai = new Intent();
            ai.setComponent(new ComponentName("com.miui.securitycenter",
                    "com.miui.permcenter.autostart.AutoStartManagementActivity"));

            final ResolveInfo ri = context.getPackageManager().resolveActivity(ai, PackageManager.MATCH_DEFAULT_ONLY);
            if (ri != null) {
                autoStartIntents.add(ai);
                return;
            }
        }

        {
            final Intent ai = new Intent();
            ai.setComponent(new ComponentName("com.miui.powerkeeper",
                    "com.miui.powerkeeper.ui.HiddenAppsConfigActivity"));
            // This screen receives the package name and label as extras. getAppLabel supplies the
            // package name when the label lookup fails.
            ai.putExtra("package_name", context.getPackageName());
            ai.putExtra("package_label", getAppLabel(context));

            final ResolveInfo ri = context.getPackageManager().resolveActivity(ai, PackageManager.MATCH_DEFAULT_ONLY);
            if (ri != null) {
                autoStartIntents.add(ai);
            }
        }
    }

    /**
     * Three candidates from two packages, and the first that resolves is the only one added.
     */
    private static void addZteIntents(final Context context) {

        {
            Intent ai = new Intent();
            ai.setComponent(new ComponentName("com.zte.powersavemode",
                    "com.zte.powersavemode.appspowersave.PowerSaveManager"));

            final ResolveInfo ri = context.getPackageManager().resolveActivity(ai, PackageManager.MATCH_DEFAULT_ONLY);
            if( ri != null ) {
                autoStartIntents.add(ai);
                return;
            }
        }

        {
            Intent ai = new Intent();
            ai.setComponent(new ComponentName("com.zte.heartyservice",
                    "com.zte.heartyservice.autorun.AppAutoRunManager"));

            final ResolveInfo ri = context.getPackageManager().resolveActivity(ai, PackageManager.MATCH_DEFAULT_ONLY);
            if( ri != null ) {
                autoStartIntents.add(ai);
                return;
            }
        }

        {
            Intent ai = new Intent();
            ai.setComponent(new ComponentName("com.zte.heartyservice",
                    "com.zte.heartyservice.setting.ClearAppSettingsActivity"));

            final ResolveInfo ri = context.getPackageManager().resolveActivity(ai, PackageManager.MATCH_DEFAULT_ONLY);
            if( ri != null ) {
                autoStartIntents.add(ai);
                return;
            }
        }
    }

    /**
     * Returns true as soon as any of five startup-manager screens resolves, and false only when
     * all five are missing. The last probe uses an action without a component, so any activity
     * that handles that action counts.
     */
    public static boolean hasHuaweiStartupManager(final Context context){
        {
            Intent ai = new Intent();
            ai.setClassName("com.huawei.systemmanager",
                    "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity");

            final ResolveInfo ri = context.getPackageManager().resolveActivity(ai, PackageManager.MATCH_DEFAULT_ONLY);
            if(ri != null) {
                return true;
            }
        }

        {
            Intent ai = new Intent();
            ai.setClassName("com.huawei.systemmanager" ,
                    "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");

            final ResolveInfo ri = context.getPackageManager().resolveActivity(ai, PackageManager.MATCH_DEFAULT_ONLY);
            if(ri != null) {
                return true;
            }
        }

        {
            Intent ai = new Intent();
            ai.setClassName("com.huawei.systemmanager" ,
                    "com.huawei.systemmanager.optimize.bootstart.BootStartActivity");

            final ResolveInfo ri = context.getPackageManager().resolveActivity(ai, PackageManager.MATCH_DEFAULT_ONLY);
            if(ri != null) {
                return true;
            }
        }

        {
            Intent ai = new Intent();
            ai.setClassName("com.huawei.systemmanager" ,
                    "com.huawei.systemmanager.startupmgr.ui.StartupAwakedAppListActivity");

            final ResolveInfo ri = context.getPackageManager().resolveActivity(ai, PackageManager.MATCH_DEFAULT_ONLY);
            if(ri != null) {
                return true;
            }
        }

        {
            // No component or category is set, so this relies on action matching alone under
            // MATCH_DEFAULT_ONLY.
            Intent ai = new Intent();
            ai.setAction("huawei.intent.action.HSM_BOOTAPP_MANAGER");

            final ResolveInfo ri = context.getPackageManager().resolveActivity(ai, PackageManager.MATCH_DEFAULT_ONLY);
            if( ri != null ) {
                return true;
            }
        }

        return false;
    }
}
