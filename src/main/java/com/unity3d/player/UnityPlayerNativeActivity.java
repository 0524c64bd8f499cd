/*
 * Hosts a native-activity window whose content is a UnityPlayer view, and forwards lifecycle,
 * focus, configuration and input events to that view. Each advised lifecycle callback builds a
 * JoinPoint from a static part prepared in the class initializer and hands it to the
 * ActivityAspect singleton. onCreate runs through around-style advice that wraps the real body.
 * The other callbacks call their advice in a finally block after super and any player call. The
 * player field is created in onCreate, so the input, focus and configuration handlers rely on
 * onCreate having run first.
 */
package com.unity3d.player;

import android.app.Activity;
import android.app.NativeActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.dalrodex.lifecycle.ActivityAspect;
import com.dalrodex.playscapeapp.DalrodexStartup;
import com.dalrodex.publishingkit.Dalrodex;
import com.dalrodex.utils.AndroidUtils;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * NativeActivity that hosts a UnityPlayer view. onCreate, onStart, onPause, onResume, onStop,
 * onDestroy and onActivityResult run through ActivityAspect advice, and input events go to
 * mUnityPlayer.
 */
public class UnityPlayerNativeActivity extends NativeActivity
{
    /**
     * Null until onCreate builds it. The input, focus, configuration, pause, resume and destroy
     * callbacks dereference it without a null check.
     */
    protected UnityPlayer mUnityPlayer = null;

    /**
     * One static join-point descriptor per advised method. The numbers follow the order in
     * ajc$preClinit, not field order: 0 onCreate, 1 onDestroy, 2 onPause, 3 onResume, 4 onStart, 5
     * onStop, 6 onActivityResult.
     */
    private static JoinPoint.StaticPart ajc$tjp_1 = null;
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
    private static JoinPoint.StaticPart ajc$tjp_3 = null;
    private static JoinPoint.StaticPart ajc$tjp_2 = null;
    private static JoinPoint.StaticPart ajc$tjp_4 = null;
    private static JoinPoint.StaticPart ajc$tjp_5 = null;
    private static JoinPoint.StaticPart ajc$tjp_6 = null;

    static {
        // Must run before any instance exists, because every advised callback passes one of these
        // static parts to Factory.makeJP.
        ajc$preClinit();
    }

    // Static join points for the lifecycle methods advised by ActivityAspect
    private static void ajc$preClinit() {
        // In each makeMethodSig call, "4" is the java.lang.reflect protected modifier flag,
        // matching the overridden callbacks. Parameter types and names are colon-separated
        // strings, as in the onActivityResult signature.
        Factory factory = new Factory("<Unknown>", UnityPlayerNativeActivity.class);
        ajc$tjp_0 = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig(
                        "4",
                        "onCreate",
                        "com.unity3d.player.UnityPlayerNativeActivity",
                        "android.os.Bundle",
                        "arg0",
                        "",
                        "void"),
                0);
        ajc$tjp_1 = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig(
                        "4",
                        "onDestroy",
                        "com.unity3d.player.UnityPlayerNativeActivity",
                        "",
                        "",
                        "",
                        "void"),
                0);
        ajc$tjp_2 = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig(
                        "4",
                        "onPause",
                        "com.unity3d.player.UnityPlayerNativeActivity",
                        "",
                        "",
                        "",
                        "void"),
                0);
        ajc$tjp_3 = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig(
                        "4",
                        "onResume",
                        "com.unity3d.player.UnityPlayerNativeActivity",
                        "",
                        "",
                        "",
                        "void"),
                0);
        ajc$tjp_4 = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig(
                        "4",
                        "onStart",
                        "com.unity3d.player.UnityPlayerNativeActivity",
                        "",
                        "",
                        "",
                        "void"),
                0);
        ajc$tjp_5 = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig(
                        "4",
                        "onStop",
                        "com.unity3d.player.UnityPlayerNativeActivity",
                        "",
                        "",
                        "",
                        "void"),
                0);
        ajc$tjp_6 = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig(
                        "4",
                        "onActivityResult",
                        "com.unity3d.player.UnityPlayerNativeActivity",
                        "int:int:android.content.Intent",
                        "arg0:arg1:arg2",
                        "",
                        "void"),
                0);
    }

    /**
     * This is the real onCreate body, called only from the advice method below. The no-title
     * feature must be requested before super.onCreate installs NativeActivity's content.
     * takeSurface(null) then takes the window surface back from the native activity, so the player
     * view can draw into it.
     */
    private static final void onCreate_aroundBody0(UnityPlayerNativeActivity activity, Bundle savedInstanceState, JoinPoint joinPoint) {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.super$onCreate(savedInstanceState);
        activity.getWindow().takeSurface(null);
        // Requests a 32-bit pixel format with no alpha channel.
        activity.getWindow().setFormat(PixelFormat.RGBX_8888);

        activity.mUnityPlayer = new UnityPlayer(activity);
        // Replaces the content view set by NativeActivity.onCreate with the player view.
        activity.setContentView(activity.mUnityPlayer);
        activity.mUnityPlayer.requestFocus();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // ACTION_MULTIPLE events go straight to the player; all others take normal dispatch,
        // which ends in onKeyDown or onKeyUp.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return this.mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Arguments are boxed in declaration order, so the advice can read them back from the join
        // point.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_6, this, this, new Object[] {
                Conversions.intObject(requestCode), Conversions.intObject(resultCode), data });
        try {
            // The advice runs in finally, so it fires even when super throws; any exception still
            // propagates after the advice.
            super.onActivityResult(requestCode, resultCode, data);
        } finally {
            ActivityAspect.aspectOf().adviceOnActivityResult(joinPoint);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config)
    {
        super.onConfigurationChanged(config);
        // The player sees the new configuration only after the platform has applied it to the
        // activity.
        this.mUnityPlayer.configurationChanged(config);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, savedInstanceState);
        // The join point is passed both plain and cast to ProceedingJoinPoint, and the bundle is
        // passed twice. One copy feeds the real body and the other feeds the aspect's own onCreate
        // step.
        onCreate_aroundBody1$advice(this, savedInstanceState, joinPoint, ActivityAspect.aspectOf(),
                (ProceedingJoinPoint) joinPoint, savedInstanceState);
    }

    @Override
    protected void onDestroy()
    {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_1, this, this);
        try {
            // The player quits before the activity's own teardown. The advice runs last, even if
            // either call throws.
            this.mUnityPlayer.quit();
            super.onDestroy();
        } finally {
            ActivityAspect.aspectOf().adviceOnDestroy(joinPoint);
        }
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event)
    {
        // Every generic motion, touch, key-down and key-up event is given to the player, and the
        // player's return value decides whether the event counts as handled.
        return this.mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return this.mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return this.mUnityPlayer.injectEvent(event);
    }

    @Override
    protected void onPause()
    {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_2, this, this);
        try {
            super.onPause();
            // The player pauses only after the platform pause has completed; in onResume, the
            // player likewise resumes only after super.onResume.
            this.mUnityPlayer.pause();
        } finally {
            ActivityAspect.aspectOf().adviceOnPause(joinPoint);
        }
    }

    @Override
    protected void onResume()
    {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_3, this, this);
        try {
            super.onResume();
            this.mUnityPlayer.resume();
        } finally {
            ActivityAspect.aspectOf().adviceOnResume(joinPoint);
        }
    }

    @Override
    protected void onStart()
    {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_4, this, this);
        try {
            // onStart and onStop touch no player state; they exist so the aspect receives these
            // callbacks.
            super.onStart();
        } finally {
            ActivityAspect.aspectOf().adviceOnStart(joinPoint);
        }
    }

    @Override
    protected void onStop()
    {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_5, this, this);
        try {
            super.onStop();
        } finally {
            ActivityAspect.aspectOf().adviceOnStop(joinPoint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return this.mUnityPlayer.injectEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // Focus changes reach the player after super, for example when a dialog covers the window.
        this.mUnityPlayer.windowFocusChanged(hasFocus);
    }

    /**
     * Runs the onCreate body, then does extra setup only for the main activity.
     * DalrodexStartup.onCreate runs only while sDidAppCall is false, and the flag is then set.
     * The lifecycle object is fetched again on every main-activity creation and gets the same
     * bundle.
     */
    private static final void onCreate_aroundBody1$advice(UnityPlayerNativeActivity activity, Bundle savedInstanceState,
            JoinPoint joinPoint, ActivityAspect aspect, ProceedingJoinPoint proceedingJoinPoint,
            Bundle adviceSavedInstanceState) {
        try {
            // The real body runs first, so a failure there skips the main-activity setup below and
            // is rethrown.
            onCreate_aroundBody0(activity, savedInstanceState, proceedingJoinPoint);
            // AndroidUtils.isMainActivity decides from the join point; for any other activity,
            // only the body runs.
            if (AndroidUtils.isMainActivity(proceedingJoinPoint)) {
                Activity currentActivity = (Activity) proceedingJoinPoint.getThis();

                // The flag is a static field of the aspect, so it persists across activity
                // recreations within the process.
                if (!ActivityAspect.ajc$inlineAccessFieldGet$com_dalrodex_lifecycle_ActivityAspect$com_dalrodex_lifecycle_ActivityAspect$sDidAppCall()) {
                    DalrodexStartup.getInstance().onCreate(currentActivity.getApplication());
                    ActivityAspect.ajc$inlineAccessFieldSet$com_dalrodex_lifecycle_ActivityAspect$com_dalrodex_lifecycle_ActivityAspect$sDidAppCall(true);
                }

                // The freshly fetched lifecycle object is stored in a static field of the aspect,
                // then read back on the next line.
                ActivityAspect.ajc$inlineAccessFieldSet$com_dalrodex_lifecycle_ActivityAspect$com_dalrodex_lifecycle_ActivityAspect$sActivityLifeCycle(Dalrodex.getActivityLifeCycle(currentActivity));

                ActivityAspect.ajc$inlineAccessFieldGet$com_dalrodex_lifecycle_ActivityAspect$com_dalrodex_lifecycle_ActivityAspect$sActivityLifeCycle().onCreate(adviceSavedInstanceState);
            }
        } catch (Throwable thrown) {
            // rethrow lets a checked Throwable escape this method, which declares none, without
            // wrapping it.
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown unchanged.
        // The RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }

    private void super$onCreate(Bundle savedInstanceState) {
        // Lets the static body method reach NativeActivity.onCreate, which a static context cannot
        // call through super.
        super.onCreate(savedInstanceState);
    }
}
