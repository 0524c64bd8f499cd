/*
 * Serves AdColony videos from two zones, one plain and one incentivised, as both video provider
 * kinds. Each zone's ad object is loaded by its cache method and shown on the UI thread. When a
 * video finishes, the adapter reports Completed to AdManager, which then calls the matching cache
 * method so the next video loads. AdColony is paused and resumed with the activity.
 */
package com.dalrodex.ads.adapters;

import android.app.Activity;

import com.dalrodex.ads.AdManager;
import com.dalrodex.ads.IncentivisedVideoAdProvider;
import com.dalrodex.ads.VideoAdEventListener;
import com.dalrodex.ads.VideoAdProvider;
import com.dalrodex.lifecycle.EmptyActivityLifeCycle;
import com.dalrodex.utils.L;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyVideoAd;

/**
 * AdColony videos from two zones, one for plain and one for incentivised videos; one video of each
 * zone is loaded at a time (the manager asks for the next when one has finished). AdColony is
 * paused and resumed with the activity.
 */
public class AdColonyAdapter extends EmptyActivityLifeCycle implements VideoAdProvider, IncentivisedVideoAdProvider {
    private final Activity mActivity;
    private final AdColonyVideoAd mVideoAd;
    private final AdColonyVideoAd mIncentivisedVideoAd;
    /**
     * Set by AdManager.registerAdProvider; both finish listeners call through it, so it must be
     * set before any video ends.
     */
    private AdManager mAdManager;

    public AdColonyAdapter(Activity activity, String appId, String videoZoneId, String incentivisedVideoZoneId) {
        mActivity = activity;
        // Both zones are configured here, and they are the same zone ids that the two ad objects
        // below use.
        AdColony.configure(activity, appId, videoZoneId, incentivisedVideoZoneId);
        mVideoAd = new AdColonyVideoAd(videoZoneId).withListener(new AdColonyAdListener() {
            @Override
            public void onAdColonyAdStarted(AdColonyVideoAd ad) {
                L.d("%s - AdColony video started", "Ads_Management");
            }

            @Override
            public void onAdColonyAdFinished(AdColonyVideoAd ad) {
                // Every finish is reported as Completed; this adapter never reports Skipped or
                // Failed.
                mAdManager.onVideoAdEnded(AdColonyAdapter.this, VideoAdEventListener.State.Completed);
            }
        });
        mIncentivisedVideoAd = new AdColonyVideoAd(incentivisedVideoZoneId).withListener(new AdColonyAdListener() {
            @Override
            public void onAdColonyAdStarted(AdColonyVideoAd ad) {
                L.d("%s - AdColony incentivised video started", "Ads_Management");
            }

            @Override
            public void onAdColonyAdFinished(AdColonyVideoAd ad) {
                mAdManager.onIncentivisedVideoAdEnded(AdColonyAdapter.this, VideoAdEventListener.State.Completed);
            }
        });
    }

    @Override
    public String getId() {
        // Matches the Adcolony name that the configuration lists, so this provider can be found by
        // that name.
        return "Adcolony";
    }

    @Override
    public void setAdManager(AdManager adManager) {
        mAdManager = adManager;
    }

    @Override
    public boolean hasCachedVideoAd() {
        // Only the plain zone's video counts here; the incentivised zone is checked separately
        // below.
        return mVideoAd.isReady();
    }

    @Override
    public void cacheVideoAd() {
        mVideoAd.load();
    }

    @Override
    public void showVideoAd() {
        // Show may be called from any thread, so it is posted to the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mVideoAd.show();
            }
        });
    }

    @Override
    public boolean hasCachedIncentivisedVideoAd() {
        return mIncentivisedVideoAd.isReady();
    }

    @Override
    public void cacheIncentivisedVideoAd() {
        mIncentivisedVideoAd.load();
    }

    @Override
    public void showIncentivisedVideoAd() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mIncentivisedVideoAd.show();
            }
        });
    }

    @Override
    public void onPause() {
        AdColony.pause();
    }

    @Override
    public void onResume() {
        AdColony.resume();
    }
}
