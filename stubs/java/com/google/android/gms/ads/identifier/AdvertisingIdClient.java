/* Stand-in for Google Play services' advertising id client (a device service that can't be had here): only the members AdvertiserIdGetter calls. */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {

    private static final String TAG = "AdvertisingIdClient";
    private static final String PREFS_NAME = "advertising_id_stand_in";
    private static final String PREF_ID = "id";

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        // the device keeps one id: made on first use, then read back
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String id = prefs.getString(PREF_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(PREF_ID, id).commit();
        }
        Log.i(TAG, "advertising id " + id);
        return new Info(id);
    }

    public static final class Info {
        private final String mId;

        public Info(String id) {
            mId = id;
        }

        public String getId() {
            return mId;
        }
    }
}
