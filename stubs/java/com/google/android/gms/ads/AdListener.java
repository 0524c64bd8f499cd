/* Stand-in for the Google Mobile Ads (AdMob) SDK (an outside ad service that can't be had here): only the members AdMobBannerAdapter and AdMobInterstitialAdapter call. */
package com.google.android.gms.ads;

/**
 * Told on the main thread when an ad has loaded, has been opened (shown) and has been closed.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
