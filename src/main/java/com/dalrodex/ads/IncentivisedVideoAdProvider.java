/*
 * An ad network's incentivised videos: cache loads one, show plays it.
 */
package com.dalrodex.ads;

public interface IncentivisedVideoAdProvider extends BaseAdProvider {
    boolean hasCachedIncentivisedVideoAd();

    void cacheIncentivisedVideoAd();

    void showIncentivisedVideoAd();
}
