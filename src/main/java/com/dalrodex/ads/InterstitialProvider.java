/*
 * An ad network's interstitials; AdManager filters providers by getKind and calls
 * cacheInterstitial after each one ends.
 */
package com.dalrodex.ads;

import com.dalrodex.api.ads.IntersititialAdKind;

public interface InterstitialProvider extends BaseAdProvider {
    boolean hasCachedInterstitial();

    void cacheInterstitial();

    void showInterstitial();

    /**
     * NonOverlay or Overlay.
     */
    IntersititialAdKind getKind();
}
