/* Stand-in for the AdColony SDK (an outside ad service that can't be had here): only the members AdColonyAdapter calls. */
package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the app id and zones that videos are asked for with. While the game is paused a playing
 * video does not finish; it finishes after resume.
 */
public class AdColony {
    static final String TAG = "AdColony";
    static final Handler sHandler = new Handler(Looper.getMainLooper());
    static String sAppId;
    private static boolean sPaused;
    private static final List<Runnable> sFinishesOnResume = new ArrayList<Runnable>();

    public static void configure(Activity activity, String appId, String... zoneIds) {
        sAppId = appId;
        StringBuilder zones = new StringBuilder();
        for (String zoneId : zoneIds) {
            zones.append(' ').append(zoneId);
        }
        Log.i(TAG, "configure app=" + appId + " zones=" + zones.toString().trim());
    }

    public static void pause() {
        sPaused = true;
        Log.i(TAG, "paused");
    }

    public static void resume() {
        sPaused = false;
        Log.i(TAG, "resumed");
        for (Runnable finish : sFinishesOnResume) {
            sHandler.post(finish);
        }
        sFinishesOnResume.clear();
    }

    /**
     * Runs a video's finish now, or after resume while the game is paused.
     */
    static void finish(Runnable finish) {
        if (sPaused) {
            sFinishesOnResume.add(finish);
        } else {
            finish.run();
        }
    }
}
