package com.dalrodex.ads.logic;

import com.dalrodex.ads.IncentivisedVideoAdProvider;

/**
 * Tells AdLogic whether a configured provider suits the current request.
 */
public interface IncentivisedVideoAdsFilter {
    boolean accept(IncentivisedVideoAdProvider provider);
}
