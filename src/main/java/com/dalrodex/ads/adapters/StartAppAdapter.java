/*
 * Wraps a StartAppAd as an InterstitialProvider, after initialising the SDK with the developer and
 * app ids. cacheInterstitial loads an ad, and its load callback only logs. showInterstitial shows
 * the ad on the UI thread with a display listener. That listener is the only path that reports
 * shown and hidden to the AdManager, so setAdManager must have been called first. onBackPressed
 * forwards the back key to the ad.
 */
package com.dalrodex.ads.adapters;

import android.app.Activity;

import com.dalrodex.ads.AdManager;
import com.dalrodex.ads.InterstitialAdEventListener;
import com.dalrodex.ads.InterstitialProvider;
import com.dalrodex.api.ads.IntersititialAdKind;
import com.dalrodex.lifecycle.EmptyActivityLifeCycle;
import com.dalrodex.utils.L;
import com.startapp.android.publish.AdDisplayListener;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

/**
 * StartApp interstitials: one is loaded at a time (the manager asks for the next when one has
 * ended). The back key closes an ad that is on screen.
 */
public class StartAppAdapter extends EmptyActivityLifeCycle implements InterstitialProvider {
    private final Activity mActivity;
    private final StartAppAd mStartAppAd;
    private AdManager mAdManager;

    public StartAppAdapter(Activity activity, String developerId, String appId) {
        mActivity = activity;
        // Must run before the StartAppAd is constructed, so the ad object is created against an
        // initialised SDK.
        StartAppSDK.init(activity, developerId, appId);
        mStartAppAd = new StartAppAd(activity);
    }

    @Override
    public String getId() {
        return "Startapp";
    }

    @Override
    public void setAdManager(AdManager adManager) {
        mAdManager = adManager;
    }

    @Override
    public boolean hasCachedInterstitial() {
        return mStartAppAd.isReady();
    }

    @Override
    public void cacheInterstitial() {
        // A completed load is only logged; readiness is seen only through hasCachedInterstitial.
        mStartAppAd.loadAd(new AdEventListener() {
            @Override
            public void onReceiveAd(StartAppAd ad) {
                L.d("%s - StartApp ad received", "Ads_Management");
            }
        });
    }

    @Override
    public void showInterstitial() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new listener is made for each show, tying each shown and hidden pair to that
                // show. adHidden always reports Closed, however the ad left the screen.
                mStartAppAd.showAd(new AdDisplayListener() {
                    @Override
                    public void adDisplayed(StartAppAd ad) {
                        mAdManager.onInterstitialShown(StartAppAdapter.this);
                    }

                    @Override
                    public void adHidden(StartAppAd ad) {
                        mAdManager.onInterstitialEnded(StartAppAdapter.this, InterstitialAdEventListener.State.Closed);
                    }
                });
            }
        });
    }

    @Override
    public IntersititialAdKind getKind() {
        // Shown full-screen in an activity of its own, so the game is covered, not overlaid.
        return IntersititialAdKind.NonOverlay;
    }

    @Override
    public void onBackPressed() {
        mStartAppAd.onBackPressed();
    }
}
