/* Stand-in for the AdColony SDK (an outside ad service that can't be had here): only the members AdColonyAdapter calls. */
package com.jirbo.adcolony;

/**
 * Told on the main thread when a video has started playing and when it has finished.
 */
public interface AdColonyAdListener {
    void onAdColonyAdStarted(AdColonyVideoAd ad);

    void onAdColonyAdFinished(AdColonyVideoAd ad);
}
