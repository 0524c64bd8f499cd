/*
 * Wraps the process-wide VunglePub instance as both a video provider and an incentivised video
 * provider. Both kinds share the one loaded ad: the two cache methods call the same loadAd, and
 * the two has-cached methods call the same isAdPlayable. The show methods go through play, which
 * records the requested kind in mPlayingIncentivised before playing. The end callback reads that
 * flag to tell the AdManager which kind finished. onPause and onResume pass the activity lifecycle
 * on to Vungle.
 */
package com.dalrodex.ads.adapters;

import android.app.Activity;

import com.dalrodex.ads.AdManager;
import com.dalrodex.ads.IncentivisedVideoAdProvider;
import com.dalrodex.ads.VideoAdEventListener;
import com.dalrodex.ads.VideoAdProvider;
import com.dalrodex.lifecycle.EmptyActivityLifeCycle;
import com.dalrodex.utils.L;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

/**
 * Vungle videos: one ad is loaded at a time and serves either kind, played incentivised or not
 * (the manager asks for the next when one has ended). Vungle is paused and resumed with the
 * activity.
 */
public class VungleAdapter extends EmptyActivityLifeCycle implements VideoAdProvider, IncentivisedVideoAdProvider {
    private final Activity mActivity;
    private final VunglePub mVunglePub = VunglePub.getInstance();
    private AdManager mAdManager;
    // Which kind the ad playing now was shown as; read when it ends.
    private boolean mPlayingIncentivised;

    public VungleAdapter(Activity activity, String appId) {
        mActivity = activity;
        mVunglePub.init(activity, appId);
        mVunglePub.setEventListeners(new EventListener() {
            @Override
            public void onAdStart() {
                // The start is only logged; the manager is not told when a video begins.
                L.d("%s - Vungle video started", "Ads_Management");
            }

            @Override
            public void onAdEnd() {
                // Picks the manager callback from the kind that play recorded.
                // showIncentivisedVideoAd sets true, so the end goes to
                // onIncentivisedVideoAdEnded; showVideoAd sets false, so it goes to
                // onVideoAdEnded. Either end is reported as Completed.
                if (mPlayingIncentivised) {
                    mAdManager.onIncentivisedVideoAdEnded(VungleAdapter.this, VideoAdEventListener.State.Completed);
                } else {
                    mAdManager.onVideoAdEnded(VungleAdapter.this, VideoAdEventListener.State.Completed);
                }
            }
        });
    }

    @Override
    public String getId() {
        return "Vungle";
    }

    @Override
    public void setAdManager(AdManager adManager) {
        mAdManager = adManager;
    }

    @Override
    public boolean hasCachedVideoAd() {
        return mVunglePub.isAdPlayable();
    }

    @Override
    public void cacheVideoAd() {
        mVunglePub.loadAd();
    }

    @Override
    public void showVideoAd() {
        play(false);
    }

    @Override
    public boolean hasCachedIncentivisedVideoAd() {
        return mVunglePub.isAdPlayable();
    }

    @Override
    public void cacheIncentivisedVideoAd() {
        mVunglePub.loadAd();
    }

    @Override
    public void showIncentivisedVideoAd() {
        play(true);
    }

    private void play(final boolean incentivised) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Set before playAd, so the flag is already in place when onAdEnd fires for this
                // ad.
                mPlayingIncentivised = incentivised;
                AdConfig config = new AdConfig();
                config.setIncentivized(incentivised);
                mVunglePub.playAd(config);
            }
        });
    }

    @Override
    public void onPause() {
        mVunglePub.onPause();
    }

    @Override
    public void onResume() {
        mVunglePub.onResume();
    }
}
