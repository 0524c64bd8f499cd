package com.dalrodex.publishingkit;

import android.app.Activity;

import com.dalrodex.lifecycle.ActivityLifeCycle;

/**
 * Entry point of the publishing kit for the main activity: hands out the SDK's lifecycle.
 */
public class Dalrodex {

    /**
     * A new lifecycle on each call, bound to the given activity.
     */
    public static ActivityLifeCycle getActivityLifeCycle(Activity activity) {
        return new DalrodexActivityLifeCycle(activity);
    }
}
