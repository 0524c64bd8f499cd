/* Stand-in for Google's GCM client (Google's cloud messaging service can't be reached here): only the members PushManager calls. */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static final String TAG = "GoogleCloudMessaging";
    private static final String PREFS_NAME = "gcm_standin";

    private static GoogleCloudMessaging sInstance;

    private final Context mContext;

    private GoogleCloudMessaging(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleCloudMessaging(context);
        }
        return sInstance;
    }

    /**
     * Registers the device for messages from the given senders. The registration id is made from
     * the senders, the app and the device, and kept, so the same device gets the same id again.
     */
    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0 || TextUtils.isEmpty(senderIds[0])) {
            Log.w(TAG, "register failed: no sender id");
            throw new IOException("INVALID_SENDER");
        }
        String senders = TextUtils.join(",", senderIds);
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String registrationId = prefs.getString(senders, null);
        if (registrationId == null) {
            String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            String device = senders + "|" + mContext.getPackageName() + "|" + androidId;
            registrationId = "gcm-" + UUID.nameUUIDFromBytes(device.getBytes(StandardCharsets.UTF_8));
            prefs.edit().putString(senders, registrationId).commit();
        }
        Log.i(TAG, "register " + senders + " -> " + registrationId);
        return registrationId;
    }
}
