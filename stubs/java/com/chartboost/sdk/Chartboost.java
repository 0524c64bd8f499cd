/* Stand-in for the Chartboost SDK (an outside ad service that can't be had here): only the members ChartboostAdapter calls. */
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Interstitials for the app id and signature given to startWithAppId, cached per location
 * (answered later on the main thread). A shown interstitial is drawn over the game in its own
 * activity until it is closed, or until the back key closes it.
 */
public class Chartboost {
    private static final String TAG = "Chartboost";
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static final Set<String> sCachedLocations = new HashSet<String>();
    private static String sAppId;
    private static ChartboostDelegate sDelegate;
    private static String sLocationOnScreen;

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        sAppId = appId;
        Log.i(TAG, "start app=" + appId + " signature=" + appSignature);
    }

    public static void setDelegate(ChartboostDelegate delegate) {
        sDelegate = delegate;
    }

    public static void cacheInterstitial(final String location) {
        Log.i(TAG, "cache interstitial app=" + sAppId + " location=" + location);
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                sCachedLocations.add(location);
                Log.i(TAG, "interstitial cached location=" + location);
            }
        });
    }

    public static boolean hasInterstitial(String location) {
        return sCachedLocations.contains(location);
    }

    public static void showInterstitial(final String location) {
        if (!sCachedLocations.remove(location)) {
            Log.w(TAG, "no interstitial cached location=" + location);
            return;
        }
        Log.i(TAG, "show interstitial app=" + sAppId + " location=" + location);
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                sLocationOnScreen = location;
                sDelegate.didDisplayInterstitial(location);
            }
        });
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                close("closed");
            }
        });
    }

    /**
     * Closes the interstitial on screen, if there is one.
     */
    public static void onBackPressed() {
        Log.i(TAG, "back pressed, interstitial on screen=" + (sLocationOnScreen != null));
        close("closed by back key");
    }

    private static void close(String how) {
        if (sLocationOnScreen != null) {
            String location = sLocationOnScreen;
            sLocationOnScreen = null;
            Log.i(TAG, "interstitial " + how + " location=" + location);
            sDelegate.didCloseInterstitial(location);
        }
    }
}
