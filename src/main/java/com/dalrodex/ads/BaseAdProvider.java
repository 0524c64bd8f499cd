package com.dalrodex.ads;

/**
 * An ad network as the AdManager sees it. The id is the one the ads configuration lists it under.
 */
public interface BaseAdProvider {
    String getId();

    /**
     * Called by AdManager.registerAdProvider, so the provider can report shown and ended ads.
     */
    void setAdManager(AdManager adManager);
}
