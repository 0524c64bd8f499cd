/* Stand-in for the Adience SDK (an outside ad attribution service that can't be had here): only the members AdienceWrapper calls. */
package com.adience.sdk;

import android.content.Context;
import android.util.Log;

public final class SdkAgent {
    static final String TAG = "Adience";

    private static final EventTracker sEventTracker = new EventTracker();

    private SdkAgent() {
    }

    public static EventTracker getEventTracker() {
        return sEventTracker;
    }

    public static void appStarted(Context context) {
        Log.i(TAG, "appStarted " + context.getPackageName());
    }

    public static void appStopped(Context context) {
        Log.i(TAG, "appStopped " + context.getPackageName());
    }
}
