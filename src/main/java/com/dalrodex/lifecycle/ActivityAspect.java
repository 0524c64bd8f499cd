package com.dalrodex.lifecycle;

import android.content.Intent;

import com.dalrodex.utils.AndroidUtils;

import org.aspectj.lang.JoinPoint;

/**
 * The aspect class as ajc emits it, without the weaving: UnityPlayerNativeActivity is already
 * woven and calls aspectOf(), the advice methods and the ajc$inlineAccessField accessors by hand.
 * Each advice hands the call on to the lifecycle of the main (launcher) activity only.
 */
public class ActivityAspect {

    /* the one aspect instance, as ajc names it for a singleton aspect */
    public static final ActivityAspect ajc$perSingletonInstance = new ActivityAspect();

    /* set once DalrodexStartup.onCreate has run for the main activity */
    private static boolean sDidAppCall = false;

    /* the lifecycle of the main activity created last */
    private static ActivityLifeCycle sActivityLifeCycle = null;

    public static ActivityAspect aspectOf() {
        return ajc$perSingletonInstance;
    }

    public void adviceOnStart(JoinPoint joinPoint) {
        if (AndroidUtils.isMainActivity(joinPoint)) {
            sActivityLifeCycle.onStart();
        }
    }

    public void adviceOnResume(JoinPoint joinPoint) {
        if (AndroidUtils.isMainActivity(joinPoint)) {
            sActivityLifeCycle.onResume();
        }
    }

    public void adviceOnPause(JoinPoint joinPoint) {
        if (AndroidUtils.isMainActivity(joinPoint)) {
            sActivityLifeCycle.onPause();
        }
    }

    public void adviceOnStop(JoinPoint joinPoint) {
        if (AndroidUtils.isMainActivity(joinPoint)) {
            sActivityLifeCycle.onStop();
        }
    }

    /* the join point's arguments are the request code, the result code and the data */
    public void adviceOnActivityResult(JoinPoint joinPoint) {
        if (AndroidUtils.isMainActivity(joinPoint)) {
            Object[] args = joinPoint.getArgs();
            sActivityLifeCycle.onActivityResult((Integer) args[0], (Integer) args[1], (Intent) args[2]);
        }
    }

    public void adviceOnDestroy(JoinPoint joinPoint) {
        if (AndroidUtils.isMainActivity(joinPoint)) {
            sActivityLifeCycle.onDestroy();
        }
    }

    public static boolean ajc$inlineAccessFieldGet$com_dalrodex_lifecycle_ActivityAspect$com_dalrodex_lifecycle_ActivityAspect$sDidAppCall() {
        return sDidAppCall;
    }

    public static void ajc$inlineAccessFieldSet$com_dalrodex_lifecycle_ActivityAspect$com_dalrodex_lifecycle_ActivityAspect$sDidAppCall(boolean value) {
        sDidAppCall = value;
    }

    public static ActivityLifeCycle ajc$inlineAccessFieldGet$com_dalrodex_lifecycle_ActivityAspect$com_dalrodex_lifecycle_ActivityAspect$sActivityLifeCycle() {
        return sActivityLifeCycle;
    }

    public static void ajc$inlineAccessFieldSet$com_dalrodex_lifecycle_ActivityAspect$com_dalrodex_lifecycle_ActivityAspect$sActivityLifeCycle(ActivityLifeCycle value) {
        sActivityLifeCycle = value;
    }
}
