/*
 * Wraps one AdMob InterstitialAd as an InterstitialProvider. The constructor binds the ad to an ad
 * unit and builds a single request. cacheInterstitial loads the ad with that request,
 * hasCachedInterstitial reports whether the load has finished, and showInterstitial displays the
 * ad. The ad's open and close callbacks report to the AdManager given to setAdManager, so that
 * call must come before any ad opens, because both callbacks dereference it. Loading and showing
 * are posted to the UI thread, so callers may use any thread.
 */
package com.dalrodex.ads.adapters;

import android.app.Activity;

import com.dalrodex.ads.AdManager;
import com.dalrodex.ads.InterstitialAdEventListener;
import com.dalrodex.ads.InterstitialProvider;
import com.dalrodex.api.ads.IntersititialAdKind;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * AdMob interstitials: one is loaded at a time (the manager asks for the next when one has ended).
 */
public class AdMobInterstitialAdapter implements InterstitialProvider {
    private final Activity mActivity;
    private final InterstitialAd mInterstitialAd;
    private final AdRequest mAdRequest;
    private AdManager mAdManager;

    public AdMobInterstitialAdapter(Activity activity, String adUnitId, String testDeviceId) {
        mActivity = activity;
        mInterstitialAd = new InterstitialAd(activity);
        mInterstitialAd.setAdUnitId(adUnitId);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                mAdManager.onInterstitialShown(AdMobInterstitialAdapter.this);
            }

            @Override
            public void onAdClosed() {
                mAdManager.onInterstitialEnded(AdMobInterstitialAdapter.this, InterstitialAdEventListener.State.Closed);
            }
        });
        // Built once and reused by every load; requests from the given test device are served as
        // test ads.
        mAdRequest = new AdRequest.Builder().addTestDevice(testDeviceId).build();
    }

    @Override
    public String getId() {
        return "Admob";
    }

    @Override
    public void setAdManager(AdManager adManager) {
        mAdManager = adManager;
    }

    @Override
    public boolean hasCachedInterstitial() {
        // Returns the SDK's own loaded state, so it turns true only after a load started by
        // cacheInterstitial completes.
        return mInterstitialAd.isLoaded();
    }

    @Override
    public void cacheInterstitial() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mInterstitialAd.loadAd(mAdRequest);
            }
        });
    }

    @Override
    public void showInterstitial() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mInterstitialAd.show();
            }
        });
    }

    @Override
    public IntersititialAdKind getKind() {
        // Shown full-screen in an activity of its own, so the game is covered, not overlaid.
        return IntersititialAdKind.NonOverlay;
    }
}
