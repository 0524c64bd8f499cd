/* Stand-in for the Facebook SDK (an outside sign-in and app events service that can't be had here): only the members FacebookWrapper calls. */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;

import java.util.TreeSet;

/**
 * Logs what it is told under the tag "AppEventsLogger". Like the SDK it stands for, it works only
 * after FacebookSdk.sdkInitialize.
 */
public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        checkInitialized();
        Log.i(TAG, "newLogger " + context.getPackageName());
        return new AppEventsLogger();
    }

    public static void activateApp(Context context) {
        checkInitialized();
        Log.i(TAG, "activateApp " + context.getPackageName());
    }

    public static void deactivateApp(Context context) {
        checkInitialized();
        Log.i(TAG, "deactivateApp " + context.getPackageName());
    }

    /**
     * Parameters are logged sorted by key: "logEvent purchased 4.99 {content_id=gems, currency=USD}".
     */
    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        StringBuilder params = new StringBuilder("{");
        if (parameters != null) {
            for (String key : new TreeSet<String>(parameters.keySet())) {
                params.append(params.length() > 1 ? ", " : "").append(key).append('=').append(parameters.get(key));
            }
        }
        Log.i(TAG, "logEvent " + eventName + " " + valueToSum + " " + params.append('}'));
    }

    private static void checkInitialized() {
        if (!FacebookSdk.isInitialized()) {
            throw new IllegalStateException("The SDK has not been initialized, call FacebookSdk.sdkInitialize() first.");
        }
    }
}
