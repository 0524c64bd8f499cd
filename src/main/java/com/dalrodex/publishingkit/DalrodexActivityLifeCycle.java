package com.dalrodex.publishingkit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norrolio.logger.RemoteLogger;
import com.dalrodex.adience.AdienceWrapper;
import com.dalrodex.ads.AdsLifeCycle;
import com.dalrodex.ads.AdsLifeCycleFactoryAbstract;
import com.dalrodex.api.exchange.ExchangeManager;
import com.dalrodex.facebook.FacebookWrapper;
import com.dalrodex.iap.AndroidRemoteLoggerAspect;
import com.dalrodex.lifecycle.ActivityLifeCycle;
import com.dalrodex.optin.lifecycle.OptinManager;
import com.dalrodex.playscapeapp.DalrodexConfig;
import com.dalrodex.utils.AndroidUtils;
import com.dalrodex.utils.MoDi;

import java.util.concurrent.ScheduledExecutorService;

import norrolio.common.DalrodexSdk;

/**
 * Forwards each Activity callback to the ads SDK, the remote logger and the native reporter. The
 * exchange-only parts exist only if exchange was enabled in onCreate.
 */
public class DalrodexActivityLifeCycle implements ActivityLifeCycle {

    private final Activity mActivity;

    private final AdsLifeCycle mAdsLifeCycle;

    /**
     * Opt In Manager, set only when exchange is enabled
     */
    private OptinManager mOptInManager;

    private DalrodexSdk.LifecycleListener mCPLifecycleListener;

    /**
     * Package-private. The ads lifecycle is chosen once per activity, at construction.
     */
    DalrodexActivityLifeCycle(Activity context) {
        mActivity = context;
        mAdsLifeCycle = AdsLifeCycleFactoryAbstract.getLifeCycle(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) throws Exception {
        /* get the current referrer (the campaign params) */
        String referrer = RemoteLogger.getReferrer();

        /* prefix the referrer with the SD card state */
        referrer = AndroidUtils.usFormat("SD=%s/%s", AndroidUtils.hasSdCard() ? "1" : "0", referrer);
        // Example: with an SD card and referrer "abc", the reported string is "SD=1/abc".
        boolean appUpdated = AndroidUtils.isAppUpdated(mActivity);

        /*
         * report the launch to the native reporter
         */
        this.launchReporter_onCreate(referrer, appUpdated);

        /* perform specific on create commands by the ads SDK */
        mAdsLifeCycle.onCreate(savedInstanceState);

        /* record adience on app launch */
        AdienceWrapper.getInstance().onCreate(mActivity);

        /*
         * initialize the opt-in manager and the exchange manager when exchange is enabled
         */

        if (DalrodexConfig.getInstance().getDalrodexExchangeEnabled() == true) {
            // Assigned only here. When exchange is disabled it stays null, and onResume skips the
            // opt-in dialog.
            mOptInManager = MoDi.getInjector(mActivity).getInstance(OptinManager.class);

            ExchangeManager.getInstance().init(mActivity.getApplication(), mActivity.getApplicationContext(), MoDi.getInjector(mActivity).getInstance(ScheduledExecutorService.class));
        }
    }

    @Override
    public void onDestroy() {
        /* perform the ads specific on destroy case */
        mAdsLifeCycle.onDestroy();

        /* perform the adience specific on destroy case */
        /* record adience on on destroy */
        AdienceWrapper.getInstance().onDestroy(mActivity);
    }

    @Override
    public void onResume() {
        this.launchReporter_onResume();
        /* perform ads specific resume */
        mAdsLifeCycle.onResume();
        /* inform FB that this app is active */
        FacebookWrapper.activateApp(mActivity);

        /* show opt-in dialog only when exchange initialized */
        if (mOptInManager != null) {
            // Called on every resume while the manager exists.
            mOptInManager.showOptDialog(mActivity);
        }
    }

    @Override
    public void onPause() {
        // On every pause the remote logger is dumped, after the ads and Facebook calls.
        this.launchReporter_onPause();
        mAdsLifeCycle.onPause();

        /* let Facebook know that the user has left our app */
        FacebookWrapper.deactivateApp(mActivity);

        /* dump RemoteLogger when we pause */
        RemoteLogger.dumpNow();
    }

    @Override
    public void onStart() {
        mAdsLifeCycle.onStart();
        // Paired with RemoteLogger.stopActivity in onStop.
        RemoteLogger.startActivity(mActivity);
    }

    @Override
    public void onStop() {
        mAdsLifeCycle.onStop();
        RemoteLogger.stopActivity(mActivity);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        mAdsLifeCycle.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The logging aspect sees the result before the ads SDK does.
        AndroidRemoteLoggerAspect.aspectOf().adviceOnActivityResult(requestCode, resultCode, data);
        /* Ads related */
        mAdsLifeCycle.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        /* perform ads processing of the new intent */
        mAdsLifeCycle.onNewIntent(intent);
    }

    @Override
    public void onBackPressed() {
        /* perform ads processing for back pressed */
        mAdsLifeCycle.onBackPressed();
    }

    /**
     * The same activity given at construction, for the whole lifetime of this object.
     */
    protected Activity getActivity() {
        return mActivity;
    }

    // implemented on the native side
    public native void launchReporter_onCreate(String referrer, boolean appUpdated);

    /**
     * These natives resolve only after a library that provides them is loaded; until then, calls
     * throw UnsatisfiedLinkError.
     */
    public native void launchReporter_onPause();

    public native void launchReporter_onResume();
}
