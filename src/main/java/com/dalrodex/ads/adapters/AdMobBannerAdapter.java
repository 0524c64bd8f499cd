/*
 * Wraps one AdMob AdView as a banner provider. The view is added, hidden, to the given container
 * and loads a banner at creation. Showing makes it visible; hiding makes it gone and requests a
 * new banner with the same request, so one is ready next time. All view work is posted to the UI
 * thread.
 */
package com.dalrodex.ads.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.dalrodex.ads.AdManager;
import com.dalrodex.ads.BannerProvider;
import com.dalrodex.utils.L;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * AdMob banners: one AdView in the ad container, hidden until shown. A banner is loaded on
 * creation and a fresh one after each hide. The container's gravity places it.
 */
public class AdMobBannerAdapter implements BannerProvider {
    private final Activity mActivity;
    private final AdView mAdView;
    private final AdRequest mAdRequest;
    /**
     * Set by the load listener and read by hasCachedBanner; once true it stays true, since a hide
     * reloads without clearing it.
     */
    private boolean mHasBanner;

    public AdMobBannerAdapter(Activity activity, final ViewGroup container, String adUnitId, String testDeviceId) {
        mActivity = activity;
        mAdView = new AdView(activity);
        mAdView.setAdUnitId(adUnitId);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mHasBanner = true;
                L.d("%s - AdMob banner loaded", "Ads_Management");
            }
        });
        // Built once and reused for the first load and for every reload after a hide.
        mAdRequest = new AdRequest.Builder().addTestDevice(testDeviceId).build();
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdView.setVisibility(View.GONE);
                container.addView(mAdView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                mAdView.loadAd(mAdRequest);
            }
        });
    }

    @Override
    public String getId() {
        return "Admob";
    }

    @Override
    public void setAdManager(AdManager adManager) {
        // Banners report nothing back to the manager.
    }

    @Override
    public boolean hasCachedBanner() {
        return mHasBanner;
    }

    @Override
    public void showBanner() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void hideBanner() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdView.setVisibility(View.GONE);
                // Loading again while the view is gone replaces the banner that was just seen.
                mAdView.loadAd(mAdRequest);
            }
        });
    }
}
