package com.dalrodex.ads.logic;

import com.dalrodex.ads.BannerProvider;

/**
 * Tells AdLogic whether a configured provider suits the current request.
 */
public interface BannerFilter {
    boolean accept(BannerProvider provider);
}
