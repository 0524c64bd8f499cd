/* Stand-in for the StartApp SDK (an outside ad service that can't be had here): only the members StartAppAdapter calls. */
package com.startapp.android.publish;

import android.app.Activity;
import android.util.Log;

/**
 * Holds the developer and app ids that every StartApp ad is asked for with.
 */
public class StartAppSDK {
    static String sDeveloperId;
    static String sAppId;

    public static void init(Activity activity, String developerId, String appId) {
        sDeveloperId = developerId;
        sAppId = appId;
        Log.i("StartApp", "init developer=" + developerId + " app=" + appId);
    }
}
