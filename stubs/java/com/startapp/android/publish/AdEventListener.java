/* Stand-in for the StartApp SDK (an outside ad service that can't be had here): only the members StartAppAdapter calls. */
package com.startapp.android.publish;

/**
 * Told on the main thread when an ad asked for with StartAppAd.loadAd has arrived.
 */
public interface AdEventListener {
    void onReceiveAd(StartAppAd ad);
}
