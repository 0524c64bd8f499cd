/*
 * Wraps one Millennial Media InterstitialAd, created from the app id, as an InterstitialProvider.
 * cacheInterstitial loads the ad against the activity, hasCachedInterstitial asks whether it is
 * ready, and showInterstitial shows it over the activity. The listener set in the constructor
 * turns the SDK's shown and closed callbacks into AdManager calls, so setAdManager must run before
 * an ad is shown.
 */
package com.dalrodex.ads.adapters;

import android.app.Activity;

import com.dalrodex.ads.AdManager;
import com.dalrodex.ads.InterstitialAdEventListener;
import com.dalrodex.ads.InterstitialProvider;
import com.dalrodex.api.ads.IntersititialAdKind;
import com.millennialmedia.InterstitialAd;
import com.millennialmedia.InterstitialListener;

/**
 * Millennial Media interstitials: one is loaded at a time (the manager asks for the next when one
 * has ended).
 */
public class MillennialMediaInterstitialAdapter implements InterstitialProvider {
    private final Activity mActivity;
    private final InterstitialAd mInterstitialAd;
    private AdManager mAdManager;

    public MillennialMediaInterstitialAdapter(Activity activity, String appId) {
        mActivity = activity;
        mInterstitialAd = InterstitialAd.createInstance(appId);
        // Set once on the single instance, so it hears the callbacks of every load and show.
        mInterstitialAd.setListener(new InterstitialListener() {
            @Override
            public void onShown(InterstitialAd ad) {
                mAdManager.onInterstitialShown(MillennialMediaInterstitialAdapter.this);
            }

            @Override
            public void onClosed(InterstitialAd ad) {
                mAdManager.onInterstitialEnded(MillennialMediaInterstitialAdapter.this, InterstitialAdEventListener.State.Closed);
            }
        });
    }

    @Override
    public String getId() {
        return "MillennialMedia";
    }

    @Override
    public void setAdManager(AdManager adManager) {
        mAdManager = adManager;
    }

    @Override
    public boolean hasCachedInterstitial() {
        return mInterstitialAd.isReady();
    }

    @Override
    public void cacheInterstitial() {
        // Runs on the caller's thread, unlike showInterstitial, which is posted to the UI thread.
        mInterstitialAd.load(mActivity);
    }

    @Override
    public void showInterstitial() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Needs the activity to show over; it is posted so the show starts on the UI
                // thread whatever thread asked.
                mInterstitialAd.show(mActivity);
            }
        });
    }

    @Override
    public IntersititialAdKind getKind() {
        // Shown full-screen in an activity of its own, so the game is covered, not overlaid.
        return IntersititialAdKind.NonOverlay;
    }
}
