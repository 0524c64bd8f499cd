package com.dalrodex.ads;

import android.app.Activity;

/**
 * Gives the ads lifecycle of the game engine the kit ships with: Unity here.
 */
public abstract class AdsLifeCycleFactoryAbstract {

    public static AdsLifeCycle getLifeCycle(Activity activity) {
        return new UnityAdsLifeCycle(activity);
    }
}
