/*
 * An ad network's plain videos: cacheVideoAd loads one, showVideoAd plays it.
 */
package com.dalrodex.ads;

public interface VideoAdProvider extends BaseAdProvider {
    boolean hasCachedVideoAd();

    void cacheVideoAd();

    void showVideoAd();
}
