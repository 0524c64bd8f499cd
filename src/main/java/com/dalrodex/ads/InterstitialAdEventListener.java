/*
 * Hears interstitial outcomes from AdManager: onShown when one appears, onEnded with Closed,
 * Clicked or Failed.
 */
package com.dalrodex.ads;

import com.dalrodex.api.ads.IntersititialAdKind;

public interface InterstitialAdEventListener {
    enum State {
        Closed, Clicked, Failed
    }

    void onEnded(State state, IntersititialAdKind kind);

    void onShown(IntersititialAdKind kind);
}
