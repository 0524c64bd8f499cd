/* Stand-in for the Google Mobile Ads (AdMob) SDK (an outside ad service that can't be had here): only the members AdMobBannerAdapter calls. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A banner view: loadAd fetches a banner for the ad unit (answered later on the main thread), and
 * the banner is seen while the view is visible.
 */
public class AdView extends FrameLayout {
    private static final String TAG = "AdMob";
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mAdUnitId;
    private AdListener mAdListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(final AdRequest request) {
        Log.i(TAG, "load banner adUnit=" + mAdUnitId + " testDevice=" + request.mTestDeviceId);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "banner loaded adUnit=" + mAdUnitId);
                mAdListener.onAdLoaded();
            }
        });
    }

    @Override
    public void setVisibility(int visibility) {
        if (visibility == getVisibility()) {
            return;
        }
        super.setVisibility(visibility);
        Log.i(TAG, (visibility == View.VISIBLE ? "show" : "hide") + " banner adUnit=" + mAdUnitId);
    }
}
