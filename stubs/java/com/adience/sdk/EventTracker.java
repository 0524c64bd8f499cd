/* Stand-in for the Adience SDK (an outside ad attribution service that can't be had here): only the members AdienceWrapper calls. */
package com.adience.sdk;

import android.util.Log;

import java.util.Locale;

/**
 * Logs each event under the tag "Adience".
 */
public class EventTracker {

    EventTracker() {
    }

    public void sendRevenueEvent(String currency, float amount, String productId) {
        Log.i(SdkAgent.TAG, String.format(Locale.US, "sendRevenueEvent %s %.2f %s", currency, amount, productId));
    }
}
