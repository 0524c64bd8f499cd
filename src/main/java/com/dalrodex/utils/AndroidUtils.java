package com.dalrodex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.aspectj.lang.JoinPoint;

import java.util.Locale;

/**
 * Device and package facts that the SDK reads.
 */
public class AndroidUtils {

    private static final String AMAZON_INSTALLER = "com.amazon.venezia";

    private static final String GOOGLE_INSTALLER = "com.android.vending";

    private static final String VERSION_PREFS_NAME = "dalrodex_app_version";

    private static final String PROPERTY_LAST_VERSION_CODE = "last_version_code";

    /**
     * How the cross promotion finds the store the app came from: Auto goes by the installer.
     */
    public enum OriginMode {
        Auto
    }

    /**
     * The store that installed a package.
     */
    public static class PackageOrigin {

        public enum Origin {
            Amazon, Google, Unknown
        }

        private final Origin mOrigin;

        PackageOrigin(Origin origin) {
            mOrigin = origin;
        }

        public Origin getOrigin() {
            return mOrigin;
        }
    }

    public static String usFormat(String fmt, Object... args) {
        return String.format(Locale.US, fmt, args);
    }

    /**
     * Only a mounted (writable) external storage counts, as for FileManager.
     */
    public static boolean hasSdCard() {
        return FileManager.hasSdCard();
    }

    /**
     * True when the app was launched before with another version code. The version code seen now
     * is kept for the next call, so an update is reported once; a first launch is not an update.
     */
    public static boolean isAppUpdated(Context context) {
        int versionCode;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            L.e(e, "isAppUpdated() no package info for %s", context.getPackageName());
            return false;
        }

        SharedPreferences prefs = context.getSharedPreferences(VERSION_PREFS_NAME, Context.MODE_PRIVATE);
        int lastVersionCode = prefs.getInt(PROPERTY_LAST_VERSION_CODE, -1);
        if (lastVersionCode != versionCode) {
            prefs.edit().putInt(PROPERTY_LAST_VERSION_CODE, versionCode).apply();
        }
        return lastVersionCode != -1 && lastVersionCode != versionCode;
    }

    /**
     * Null when the phone state permission is missing or there is no SIM.
     */
    public static String getSubscriberId(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return telephonyManager.getSubscriberId();
        } catch (SecurityException e) {
            L.w("getSubscriberId() not permitted: %s", e.getMessage());
            return null;
        }
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * True when the join point's activity is the package's launcher activity (the one its launch
     * intent starts).
     */
    public static boolean isMainActivity(JoinPoint joinPoint) {
        Activity activity = (Activity) joinPoint.getThis();
        Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        return launchIntent != null && launchIntent.getComponent() != null
                && launchIntent.getComponent().getClassName().equals(activity.getClass().getName());
    }

    /**
     * The store by the package's installer: Amazon's app store, Google Play, or Unknown (also
     * for a package that is not installed).
     */
    public static PackageOrigin getPackageOrigin(Context context, String packageName) {
        String installer;
        try {
            installer = context.getPackageManager().getInstallerPackageName(packageName);
        } catch (IllegalArgumentException e) {
            L.w("getPackageOrigin() %s is not installed", packageName);
            installer = null;
        }

        if (AMAZON_INSTALLER.equals(installer)) {
            return new PackageOrigin(PackageOrigin.Origin.Amazon);
        } else if (GOOGLE_INSTALLER.equals(installer)) {
            return new PackageOrigin(PackageOrigin.Origin.Google);
        }
        return new PackageOrigin(PackageOrigin.Origin.Unknown);
    }
}
