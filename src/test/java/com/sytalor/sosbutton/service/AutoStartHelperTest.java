/*
 * Checks that the Huawei startup-manager lookup depends on the package manager resolving that
 * vendor activity. The activity is registered through Robolectric's package manager shadow between
 * the two checks. Intent collection then runs with it present and passes if it returns normally.
 */
package com.sytalor.sosbutton.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AutoStartHelperTest {

    @Test
    public void findsTheVendorStartupManagerOnlyWhereItIsInstalled() {
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric's package manager starts without this activity, so the lookup must fail
        // first.
        assertFalse(AutoStartHelper.hasHuaweiStartupManager(context));
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.huawei.systemmanager",
                "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"));
        assertTrue(AutoStartHelper.hasHuaweiStartupManager(context));
        AutoStartHelper.collectIntents(context);
    }
}
