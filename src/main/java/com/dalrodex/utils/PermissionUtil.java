package com.dalrodex.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * <p/>
 * Helper class to determine whether app has <i>every</i> required permission or
 * not.
 * <p/>
 * <p/>
 * First of all, current helper might be helpful for Android 6.0 or higher. In
 * lower versions Android permissions model is different.
 * <p/>
 * <p/>
 * Android 6.0 does not requires that <i>all</i> app's required permissions be
 * granted, or validated. That is, if you have 2 permissions, listed in
 * Android.Manifest, <i>fist</i> permission might be granted, while <i>second</i>
 * might not be granted. For cases in which app cannot work without any single
 * granted permission from the list (i.e. all permissions must be granted), it
 * mights be inefficient to ask user for every single permission.
 * <p/>
 * <p/>
 * This class is aimed to solve such problem, so app can exactly determine if it
 * has <i>every</i> permission granted or not. In the further implementation you
 * can check for e.g. permissions list and show rationale which will ask user
 * for granting permissions, listed in rationale.
 * <p/>
 * <p/>
 *
 */

@SuppressWarnings("unused")
public class PermissionUtil {

    /**
     * Dangerous permissions list.
     */
    private static final List<String> DANGEROUS_PERMISSIONS_LIST =
            Collections.unmodifiableList((Arrays.asList(
                            // CALENDAR group
                            Manifest.permission.READ_CALENDAR,
                            Manifest.permission.WRITE_CALENDAR,
                            // CAMERA group
                            Manifest.permission.CAMERA,
                            // CONTACTS group
                            Manifest.permission.READ_CONTACTS,
                            Manifest.permission.WRITE_CONTACTS,
                            Manifest.permission.GET_ACCOUNTS,
                            // LOCATION group
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            // MICROPHONE
                            Manifest.permission.RECORD_AUDIO,
                            // PHONE
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.CALL_PHONE,
                            Manifest.permission.READ_CALL_LOG,
                            Manifest.permission.WRITE_CALL_LOG,
                            "android.permission.ADD_VOICEMAIL",
                            // SENSORS
                            Manifest.permission.BODY_SENSORS,
                            // SMS
                            Manifest.permission.SEND_SMS,
                            Manifest.permission.RECEIVE_SMS,
                            Manifest.permission.READ_SMS,

                            Manifest.permission.RECEIVE_WAP_PUSH,
                            Manifest.permission.RECEIVE_MMS,
                            // STORAGE
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
            ));

    /**
     * Checks whether app has every required permission and returns result of
     * the check.
     *
     * @param activity activity to check permissions for.
     * @return true if app has every required, for application's activity
     * permission; false, if app has missing permission.
     */
    public static boolean areAllRequiredPermissionsGranted(final Activity activity) {
        // Also true when the manifest declares no permission from the dangerous list, because the
        // missing list is then empty.
        return getNotGrantedPermissionsList(activity).size() == 0;
    }

    /**
     * Checks whether input permissions list has granted permission (that is,
     * value is PERMISSION_GRANTED).
     *
     * @param grantResults Permission grant results list taken as a result of
     *                     requestPermissions().
     * @return true if every permission is granted, for input list, false if
     * one of the permissions for input list is missing or the list is empty.
     */
    public static boolean arePermissionsGranted(final int[] grantResults) {
        // An empty result array, as delivered when a permission request is cancelled, counts as
        // not granted rather than vacuously granted.
        if (grantResults.length < 1) {
            return false;
        }

        for (int permission : grantResults) {
            if (permission != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns list of required permissions which are in the "dangerous"
     * category. To get list of non-granted permissions use
     * getNotGrantedPermissionsList() method.
     *
     * @param context from which context to search for required permissions.
     * @return list of required permissions. Might be empty, but not null.
     */
    public static List<String> getDangerousRequiredPermissions(final Context context) {
        // Only manifest permissions that appear in DANGEROUS_PERMISSIONS_LIST are kept, in
        // manifest order. Permissions outside the list are never reported, even if
        // runtime-granted.
        List<String> result = new ArrayList<>();

        List<String> requiredDefinedPermissions = getRequiredPermissions(context);

        for (String permission : requiredDefinedPermissions) {
            // This is a linear scan of a short list, done once per declared permission.
            if (DANGEROUS_PERMISSIONS_LIST.contains(permission)) {
                result.add(permission);
            }
        }

        return result;
    }

    /**
     * Returns list of not-granted, but required dangerous permissions.
     *
     * @param activity activity to search for permissions from.
     * @return List of permissions. Might be empty, but not null.
     */
    public static List<String> getNotGrantedPermissionsList(final Activity activity) {
        List<String> permissionsToGrant = new ArrayList<>();
        List<String> dangerousRequiredPermissions = getDangerousRequiredPermissions(activity);

        for (String permission : dangerousRequiredPermissions) {
            // Uses ContextCompat.checkSelfPermission, so this does not depend on the API level.
            // Below M it reflects install-time grants.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsToGrant.add(permission);
            }
        }
        return permissionsToGrant;
    }

    /**
     * Returns permissions list, defined in application's AndroidManifest.
     *
     * @param context Context to take permissions from.
     * @return List of application's permission, defined in AndroidManifest.xml
     * file via &lt;uses-permission&gt; tag. Might be empty, but not null.
     */
    private static List<String> getRequiredPermissions(final Context context) {
        PackageInfo packageInfo;
        PackageManager packageManager = context.getPackageManager();
        List<String> result = new ArrayList<>();

        try {
            // GET_PERMISSIONS is required. Without it requestedPermissions is not filled in.
            packageInfo = packageManager.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS
            );
            String[] permissions = packageInfo.requestedPermissions;
            // requestedPermissions is null when the manifest declares no uses-permission entries,
            // so the result stays empty.
            if (permissions != null) {
                for (int i = 0; i < permissions.length; i++) {
                    result.add(permissions[i]);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // ignored, an empty list is returned
        }

        return result;
    }

    /**
     * Checks if permission is granted
     *
     * @param context    context to check the permission in.
     * @param permission permission name to check.
     * @return true if permission is granted
     */
    public static boolean isPermissionGranted(Context context, String permission) {
        boolean ret = true;
        // Both branches compare against PERMISSION_GRANTED. Below M the check goes through
        // PackageManager by package name, which reflects manifest grants.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            ret = (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
        } else {
            ret = (context.getPackageManager().checkPermission(permission, context.getPackageName())) == PackageManager.PERMISSION_GRANTED;
        }
        return ret;
    }
}
