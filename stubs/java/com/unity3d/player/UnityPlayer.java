/* Stand-in for Unity's player view (the game engine, an outside runtime that can't be had here): only the members
 * UnityPlayerNativeActivity and UnityAdsLifeCycle call. It shows as an empty view and logs, under the tag "UnityPlayer",
 * what reached the game. */
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

    private static final String TAG = "UnityPlayer";

    public UnityPlayer(Activity activity) {
        super(activity);
        // the engine takes the keys, so the view must be able to hold the focus
        setFocusable(true);
        setFocusableInTouchMode(true);
        Log.i(TAG, "created for " + activity.getClass().getName());
    }

    public static void UnitySendMessage(String obj, String method, String msg) {
        Log.i(TAG, "UnitySendMessage " + obj + "." + method + "(" + msg + ")");
    }

    /* the engine takes every input event it is given */
    public boolean injectEvent(KeyEvent event) {
        Log.i(TAG, "injectEvent key " + event.getKeyCode() + " action " + event.getAction());
        return true;
    }

    public boolean injectEvent(MotionEvent event) {
        Log.i(TAG, "injectEvent motion " + MotionEvent.actionToString(event.getAction()) + " source " + event.getSource());
        return true;
    }

    public void configurationChanged(Configuration config) {
        Log.i(TAG, "configurationChanged orientation " + config.orientation);
    }

    public void windowFocusChanged(boolean hasFocus) {
        Log.i(TAG, "windowFocusChanged " + hasFocus);
    }

    public void pause() {
        Log.i(TAG, "pause");
    }

    public void resume() {
        Log.i(TAG, "resume");
    }

    public void quit() {
        Log.i(TAG, "quit");
    }
}
