package com.dalrodex.analytics;

import android.content.Context;

import com.dalrodex.utils.L;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Reads the advertising id through Google Play services. Blocks; call it off the main thread.
 */
public class AdvertiserIdGetter {

    /**
     * The advertising id, or null when Play services can't give it.
     */
    public static String getAdvertiserId(Context context) {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (Exception e) {
            L.e(e, "Unable to get the advertising id");
            return null;
        }
    }
}
