package com.dalrodex.ads.logic;

import com.dalrodex.ads.InterstitialProvider;

/**
 * Tells AdLogic whether a configured provider suits the current request.
 */
public interface InterstitialFilter {
    boolean accept(InterstitialProvider provider);
}
