package com.dalrodex.ads.adapters;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.dalrodex.ads.AdManager;
import com.dalrodex.ads.InterstitialAdEventListener;
import com.dalrodex.ads.InterstitialProvider;
import com.dalrodex.api.ads.IntersititialAdKind;
import com.dalrodex.lifecycle.EmptyActivityLifeCycle;

/**
 * Chartboost interstitials of the default location: one is cached at a time (the manager asks for
 * the next when one has ended). The back key closes an interstitial that is on screen.
 */
public class ChartboostAdapter extends EmptyActivityLifeCycle implements InterstitialProvider {
    private static final String LOCATION = "Default";
    private final Activity mActivity;
    private AdManager mAdManager;

    public ChartboostAdapter(Activity activity, String appId, String appSignature) {
        mActivity = activity;
        Chartboost.startWithAppId(activity, appId, appSignature);
        Chartboost.setDelegate(new ChartboostDelegate() {
            @Override
            public void didDisplayInterstitial(String location) {
                mAdManager.onInterstitialShown(ChartboostAdapter.this);
            }

            @Override
            public void didCloseInterstitial(String location) {
                mAdManager.onInterstitialEnded(ChartboostAdapter.this, InterstitialAdEventListener.State.Closed);
            }
        });
    }

    @Override
    public String getId() {
        return "Chartboost";
    }

    @Override
    public void setAdManager(AdManager adManager) {
        mAdManager = adManager;
    }

    @Override
    public boolean hasCachedInterstitial() {
        return Chartboost.hasInterstitial(LOCATION);
    }

    @Override
    public void cacheInterstitial() {
        Chartboost.cacheInterstitial(LOCATION);
    }

    @Override
    public void showInterstitial() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Chartboost.showInterstitial(LOCATION);
            }
        });
    }

    @Override
    public IntersititialAdKind getKind() {
        // Drawn in the game's own activity, over the game's view, so it is an overlay.
        return IntersititialAdKind.Overlay;
    }

    @Override
    public void onBackPressed() {
        Chartboost.onBackPressed();
    }
}
