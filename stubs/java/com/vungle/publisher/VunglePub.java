/* Stand-in for the Vungle SDK (an outside ad service that can't be had here): only the members VungleAdapter calls. */
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * One video ad for the app id given to init: loadAd fetches it (answered later on the main
 * thread), playAd plays it, which starts and then ends. While the game is paused a playing ad does
 * not end; it ends after onResume.
 */
public class VunglePub {
    private static final String TAG = "Vungle";
    private static final VunglePub sInstance = new VunglePub();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Runnable> mEndsOnResume = new ArrayList<Runnable>();
    private String mAppId;
    private EventListener mEventListener;
    private boolean mLoading;
    private boolean mPlayable;
    private boolean mPaused;

    public static VunglePub getInstance() {
        return sInstance;
    }

    public void init(Context context, String appId) {
        mAppId = appId;
        Log.i(TAG, "init app=" + appId);
    }

    public void setEventListeners(EventListener eventListener) {
        mEventListener = eventListener;
    }

    public void loadAd() {
        if (mLoading || mPlayable) {
            return;
        }
        mLoading = true;
        Log.i(TAG, "load ad app=" + mAppId);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mLoading = false;
                mPlayable = true;
                Log.i(TAG, "ad loaded app=" + mAppId);
            }
        });
    }

    public boolean isAdPlayable() {
        return mPlayable;
    }

    public void playAd(final AdConfig config) {
        if (!mPlayable) {
            Log.w(TAG, "no ad playable app=" + mAppId);
            return;
        }
        mPlayable = false;
        Log.i(TAG, "play ad app=" + mAppId + " incentivized=" + config.mIncentivized);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mEventListener.onAdStart();
            }
        });
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Runnable end = new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "ad ended app=" + mAppId);
                        mEventListener.onAdEnd();
                    }
                };
                if (mPaused) {
                    mEndsOnResume.add(end);
                } else {
                    end.run();
                }
            }
        });
    }

    public void onPause() {
        mPaused = true;
        Log.i(TAG, "paused");
    }

    public void onResume() {
        mPaused = false;
        Log.i(TAG, "resumed");
        for (Runnable end : mEndsOnResume) {
            mHandler.post(end);
        }
        mEndsOnResume.clear();
    }
}
