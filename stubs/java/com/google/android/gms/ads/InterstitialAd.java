/* Stand-in for the Google Mobile Ads (AdMob) SDK (an outside ad service that can't be had here): only the members AdMobInterstitialAdapter calls. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * A full-screen ad: loadAd fetches one for the ad unit (answered later on the main thread), show
 * plays the loaded one, which is opened and then closed.
 */
public class InterstitialAd {
    private static final String TAG = "AdMob";
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mAdUnitId;
    private AdListener mAdListener;
    private boolean mLoaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(final AdRequest request) {
        Log.i(TAG, "load interstitial adUnit=" + mAdUnitId + " testDevice=" + request.mTestDeviceId);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mLoaded = true;
                Log.i(TAG, "interstitial loaded adUnit=" + mAdUnitId);
                mAdListener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show() {
        if (!mLoaded) {
            Log.w(TAG, "interstitial not loaded adUnit=" + mAdUnitId);
            return;
        }
        mLoaded = false;
        Log.i(TAG, "show interstitial adUnit=" + mAdUnitId);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mAdListener.onAdOpened();
            }
        });
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "interstitial closed adUnit=" + mAdUnitId);
                mAdListener.onAdClosed();
            }
        });
    }
}
