/* Stand-in for the StartApp SDK (an outside ad service that can't be had here): only the members StartAppAdapter calls. */
package com.startapp.android.publish;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * A full-screen ad: loadAd fetches one for the ids given to StartAppSDK.init (answered later on
 * the main thread); showAd displays it until it is closed, or until the back key closes it.
 */
public class StartAppAd {
    private static final String TAG = "StartApp";
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mReady;
    private AdDisplayListener mDisplayListener;

    public StartAppAd(Context context) {
    }

    public void loadAd(final AdEventListener listener) {
        Log.i(TAG, "load ad developer=" + StartAppSDK.sDeveloperId + " app=" + StartAppSDK.sAppId);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mReady = true;
                Log.i(TAG, "ad received app=" + StartAppSDK.sAppId);
                listener.onReceiveAd(StartAppAd.this);
            }
        });
    }

    public boolean isReady() {
        return mReady;
    }

    public void showAd(final AdDisplayListener listener) {
        if (!mReady) {
            Log.w(TAG, "no ad ready app=" + StartAppSDK.sAppId);
            return;
        }
        mReady = false;
        Log.i(TAG, "show ad app=" + StartAppSDK.sAppId);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mDisplayListener = listener;
                listener.adDisplayed(StartAppAd.this);
            }
        });
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                close("closed");
            }
        });
    }

    /**
     * Closes the ad on screen, if there is one.
     */
    public void onBackPressed() {
        Log.i(TAG, "back pressed, ad on screen=" + (mDisplayListener != null));
        close("closed by back key");
    }

    private void close(String how) {
        if (mDisplayListener != null) {
            AdDisplayListener listener = mDisplayListener;
            mDisplayListener = null;
            Log.i(TAG, "ad " + how + " app=" + StartAppSDK.sAppId);
            listener.adHidden(this);
        }
    }
}
