/* Stand-in for the Millennial Media SDK (an outside ad service that can't be had here): only the members MillennialMediaInterstitialAdapter calls. */
package com.millennialmedia;

/**
 * Told on the main thread when an interstitial has been shown and when it has been closed.
 */
public interface InterstitialListener {
    void onShown(InterstitialAd ad);

    void onClosed(InterstitialAd ad);
}
