/* Stand-in for the Chartboost SDK (an outside ad service that can't be had here): only the members ChartboostAdapter calls. */
package com.chartboost.sdk;

/**
 * Told on the main thread when an interstitial has been displayed and closed, per location.
 */
public abstract class ChartboostDelegate {
    public void didDisplayInterstitial(String location) {
    }

    public void didCloseInterstitial(String location) {
    }
}
