package com.dalrodex.ads.logic;

import com.dalrodex.ads.VideoAdProvider;

/**
 * Tells AdLogic whether a configured provider suits the current request.
 */
public interface VideoAdsFilter {
    boolean accept(VideoAdProvider provider);
}
