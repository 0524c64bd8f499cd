/*
 * Tests PermissionUtil against a Robolectric activity whose application starts with no runtime
 * permissions granted. The first test grants permissions on the shadow application in two rounds
 * and queries the util again after each round, so every answer must reflect the current grants
 * rather than an earlier result. The second test feeds arePermissionsGranted arrays of
 * PackageManager grant codes.
 */
package com.dalrodex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/* J20: the dangerous permissions the manifest asks for, and which of them are still to be granted. */
@RunWith(RobolectricTestRunner.class)
public class PermissionUtilTest {

    @Test
    public void dangerousManifestPermissionsAreRequiredUntilGranted() {
        // The list comparison that follows uses List equality, which depends on order, so
        // getDangerousRequiredPermissions must return coarse location, fine location, phone state
        // and storage in exactly this order.
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();

        // the manifest's other permissions (INTERNET, WAKE_LOCK, C2D_MESSAGE, ...) are not dangerous
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                PermissionUtil.getDangerousRequiredPermissions(activity));
        // Nothing has been granted yet, so even the first dangerous permission reads as not
        // granted.
        assertFalse(PermissionUtil.isPermissionGranted(activity, Manifest.permission.ACCESS_COARSE_LOCATION));

        // Two of the four are granted, one from each half of the list, so the remaining list can
        // show that order is kept.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        assertTrue(PermissionUtil.isPermissionGranted(activity, Manifest.permission.ACCESS_COARSE_LOCATION));
        // Four required minus the two granted leaves fine location and storage, still in their
        // original relative order.
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                PermissionUtil.getNotGrantedPermissionsList(activity));
        // Two of the four are still missing, so the all-granted check must be false.
        assertFalse(PermissionUtil.areAllRequiredPermissionsGranted(activity));

        // The second round grants the last two, which makes the set complete and should flip the
        // all-granted check.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(PermissionUtil.areAllRequiredPermissionsGranted(activity));
    }

    @Test
    public void grantResultsCountOnlyWhenAllGranted() {
        // An empty array must not count as all granted.
        assertFalse(PermissionUtil.arePermissionsGranted(new int[0]));
        // A single denial anywhere in the array is enough to fail, even when other entries are
        // granted.
        assertFalse(PermissionUtil.arePermissionsGranted(
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}));
        assertTrue(PermissionUtil.arePermissionsGranted(
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED}));
    }
}
