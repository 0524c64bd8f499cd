/*
 * Checks three AndroidUtils behaviours on the Robolectric application. The first is update
 * detection by version code, where each call compares with what the previous call left. The second
 * is the install origin chosen from the installer package name. The third is that an activity
 * other than the launcher one never starts the SDK.
 */
package com.dalrodex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;

import com.dalrodex.lifecycle.ActivityAspect;
import com.dalrodex.playscapeapp.DalrodexStartup;
import com.unity3d.player.UnityPlayerNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AndroidUtilsTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    /* another activity of the game, not the launcher one */
    public static class OtherActivity extends UnityPlayerNativeActivity {
    }

    @Test
    public void appIsUpdatedOnceWhenTheVersionCodeChanges() {
        // The first call reports no update, and the second, with the same version code, reports
        // none either.
        assertFalse("first launch", AndroidUtils.isAppUpdated(mApp));
        assertFalse("same version", AndroidUtils.isAppUpdated(mApp));

        // Raising the version code to 2 through the shadow's package info makes the next call
        // report the update once; the call after that sees 2 again and reports none.
        shadowOf(mApp.getPackageManager()).getInternalMutablePackageInfo(mApp.getPackageName()).setLongVersionCode(2);
        assertTrue(AndroidUtils.isAppUpdated(mApp));
        assertFalse(AndroidUtils.isAppUpdated(mApp));
    }

    @Test
    public void packageOriginFollowsTheInstaller() {
        PackageManager packageManager = mApp.getPackageManager();
        String name = mApp.getPackageName();
        // With no installer name set, the origin is Unknown.
        assertEquals(AndroidUtils.PackageOrigin.Origin.Unknown, AndroidUtils.getPackageOrigin(mApp, name).getOrigin());

        // com.amazon.venezia maps to Origin.Amazon and com.android.vending to Google; any other
        // name, and a package that is not installed, give Unknown.
        packageManager.setInstallerPackageName(name, "com.amazon.venezia");
        assertEquals(AndroidUtils.PackageOrigin.Origin.Amazon, AndroidUtils.getPackageOrigin(mApp, name).getOrigin());
        packageManager.setInstallerPackageName(name, "com.android.vending");
        assertEquals(AndroidUtils.PackageOrigin.Origin.Google, AndroidUtils.getPackageOrigin(mApp, name).getOrigin());
        packageManager.setInstallerPackageName(name, "com.sideload.installer");
        assertEquals(AndroidUtils.PackageOrigin.Origin.Unknown, AndroidUtils.getPackageOrigin(mApp, name).getOrigin());
        assertEquals(AndroidUtils.PackageOrigin.Origin.Unknown, AndroidUtils.getPackageOrigin(mApp, "com.not.installed").getOrigin());
    }

    @Test
    public void onlyTheLauncherActivityStartsTheSdk() {
        // A full lifecycle run of the subclass; had it counted as the launcher, the checks below
        // would see the SDK started.
        Robolectric.buildActivity(OtherActivity.class).setup().pause().stop().destroy();

        assertFalse(DalrodexStartup.getInstance().isDalrodexInitialized());
        // Read through the aspect's static accessors: sDidAppCall stays false and
        // sActivityLifeCycle stays null, so this activity set up no lifecycle tracking.
        assertFalse(ActivityAspect.ajc$inlineAccessFieldGet$com_dalrodex_lifecycle_ActivityAspect$com_dalrodex_lifecycle_ActivityAspect$sDidAppCall());
        assertNull(ActivityAspect.ajc$inlineAccessFieldGet$com_dalrodex_lifecycle_ActivityAspect$com_dalrodex_lifecycle_ActivityAspect$sActivityLifeCycle());
    }
}
