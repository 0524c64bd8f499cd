/* Stand-in for the Facebook SDK (an outside sign-in and app events service that can't be had here): only the members FacebookWrapper calls. */
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
    private static final String TAG = "FacebookSdk";

    private static Context sApplicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        if (sApplicationContext == null) {
            sApplicationContext = context.getApplicationContext();
            Log.i(TAG, "sdkInitialize " + sApplicationContext.getPackageName());
        }
    }

    public static synchronized boolean isInitialized() {
        return sApplicationContext != null;
    }
}
