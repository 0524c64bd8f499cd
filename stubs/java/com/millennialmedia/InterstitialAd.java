/* Stand-in for the Millennial Media SDK (an outside ad service that can't be had here): only the members MillennialMediaInterstitialAdapter calls. */
package com.millennialmedia;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * A full-screen ad for one app id: load fetches one (answered later on the main thread), show
 * plays the loaded one, which is shown and then closed.
 */
public class InterstitialAd {
    private static final String TAG = "MillennialMedia";
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mAppId;
    private InterstitialListener mListener;
    private boolean mReady;

    private InterstitialAd(String appId) {
        mAppId = appId;
    }

    public static InterstitialAd createInstance(String appId) {
        return new InterstitialAd(appId);
    }

    public void setListener(InterstitialListener listener) {
        mListener = listener;
    }

    public void load(Context context) {
        Log.i(TAG, "load interstitial app=" + mAppId);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mReady = true;
                Log.i(TAG, "interstitial loaded app=" + mAppId);
            }
        });
    }

    public boolean isReady() {
        return mReady;
    }

    public void show(Context context) {
        if (!mReady) {
            Log.w(TAG, "no interstitial loaded app=" + mAppId);
            return;
        }
        mReady = false;
        Log.i(TAG, "show interstitial app=" + mAppId);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onShown(InterstitialAd.this);
            }
        });
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "interstitial closed app=" + mAppId);
                mListener.onClosed(InterstitialAd.this);
            }
        });
    }
}
