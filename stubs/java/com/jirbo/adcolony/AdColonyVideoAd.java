/* Stand-in for the AdColony SDK (an outside ad service that can't be had here): only the members AdColonyAdapter calls. */
package com.jirbo.adcolony;

import android.util.Log;

/**
 * A video of one zone: load fetches one (answered later on the main thread), show plays the
 * loaded one, which starts and then finishes.
 */
public class AdColonyVideoAd {
    private final String mZoneId;
    private AdColonyAdListener mListener;
    private boolean mReady;

    public AdColonyVideoAd(String zoneId) {
        mZoneId = zoneId;
    }

    public AdColonyVideoAd withListener(AdColonyAdListener listener) {
        mListener = listener;
        return this;
    }

    public void load() {
        Log.i(AdColony.TAG, "load video app=" + AdColony.sAppId + " zone=" + mZoneId);
        AdColony.sHandler.post(new Runnable() {
            @Override
            public void run() {
                mReady = true;
                Log.i(AdColony.TAG, "video loaded zone=" + mZoneId);
            }
        });
    }

    public boolean isReady() {
        return mReady;
    }

    public void show() {
        if (!mReady) {
            Log.w(AdColony.TAG, "no video loaded zone=" + mZoneId);
            return;
        }
        mReady = false;
        Log.i(AdColony.TAG, "show video zone=" + mZoneId);
        AdColony.sHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onAdColonyAdStarted(AdColonyVideoAd.this);
            }
        });
        AdColony.sHandler.post(new Runnable() {
            @Override
            public void run() {
                AdColony.finish(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(AdColony.TAG, "video finished zone=" + mZoneId);
                        mListener.onAdColonyAdFinished(AdColonyVideoAd.this);
                    }
                });
            }
        });
    }
}
