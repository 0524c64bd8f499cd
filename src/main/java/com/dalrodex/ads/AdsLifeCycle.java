/*
 * Builds one AdManager from a set of ad-network adapters for a host Activity and passes the
 * Activity's lifecycle callbacks on to those adapters. onCreate must run before the other
 * callbacks. It adds a full-size RelativeLayout to the content view to hold banners, creates the
 * AdManager, registers each adapter the factory can build, caches ads, installs the
 * banner-alignment and back-press hooks, and then hands the manager to the subclass. The later
 * lifecycle methods send events to a shared listener holder, which is given every adapter that
 * implements ActivityLifeCycle. Location callbacks update the static AdLogic.lastLocation and
 * reset the manager when the country code changes.
 */
package com.dalrodex.ads;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalrodex.api.ads.BannerAlignment;
import com.dalrodex.iap.AndroidRemoteLoggerAspect;
import com.dalrodex.lifecycle.ActivityLifeCycle;
import com.dalrodex.playscapeapp.DalrodexConfig;
import com.dalrodex.services.ServicesProvider;
import com.dalrodex.services.location.Location;
import com.dalrodex.services.location.LocationListener;
import com.dalrodex.services.location.LocationServices;
import com.dalrodex.services.location.LocationServicesListener;
import com.dalrodex.utils.L;
import com.dalrodex.utils.PermissionUtil;

/**
 * Subclasses supply onAdsManagerReady to receive the AdManager once it is configured; this class
 * also acts as the location services listener.
 */
public abstract class AdsLifeCycle implements ActivityLifeCycle, LocationServicesListener {
    private static final String TAG = AdsLifeCycle.class.getSimpleName();
    private final Activity mActivity;
    private boolean mAdColonyEnabled;
    private boolean mVungleEnabled;
    private boolean mStartAppEnabled;
    private boolean mChartboostEnabled;
    /**
     * Created in the constructor; each init method adds its adapter here when that adapter
     * implements ActivityLifeCycle, so it receives the events sent by the notify methods.
     */
    private ActivityLifeCycleListenersHolder mLifeCycleListenersHolder;
    private LocationServices mLocationServices;
    private AdManager mAdManager;
    /**
     * Overlay built by initAdContainer, passed to the AdMob banner adapter as its parent, and
     * repositioned by the banner alignment provider.
     */
    private RelativeLayout mAdContainer;
    private boolean mAdMobAdsEnabled;

    public AdsLifeCycle(Activity activity) {
        mActivity = activity;
        mLifeCycleListenersHolder = new ActivityLifeCycleListenersHolder();
    }

    /**
     * The factory builds the adapter from its class name and returns null when it cannot, which
     * counts as not initialized. The adapter is registered as both a video and an incentivised
     * video provider, so it must implement both interfaces or the cast throws ClassCastException.
     */
    private boolean initAdColony() {
        boolean isAdColonyInitialized;
        BaseAdProvider adProvider = AdProviderFactory.getAdProvider("com.dalrodex.ads.adapters.AdColonyAdapter", mAdManager, mActivity);
        if (adProvider == null) {
            isAdColonyInitialized = false;
        } else {
            mAdManager.registerAdProvider((VideoAdProvider) adProvider);
            mAdManager.registerAdProvider((IncentivisedVideoAdProvider) adProvider);
            if (adProvider instanceof ActivityLifeCycle) {
                mLifeCycleListenersHolder.addListener((ActivityLifeCycle) adProvider);
            }
            mAdColonyEnabled = true;
            isAdColonyInitialized = true;
        }
        return isAdColonyInitialized;
    }

    /**
     * Looks under the content root for the first child. If that child is not a ViewGroup
     * (getChildAt returns null when the root is empty), the root itself is used when it is a
     * FrameLayout, and otherwise the method throws.
     */
    private void initAdContainer() {
        ViewGroup rootLayout = (ViewGroup) mActivity.findViewById(android.R.id.content);
        View topmostView = rootLayout.getChildAt(0);
        if (!(topmostView instanceof ViewGroup)) {
            if (rootLayout instanceof FrameLayout) {
                topmostView = rootLayout;
            } else {
                throw new RuntimeException("Topmost view of activity is not a ViewGroup descandant, type of view is: " + topmostView.getClass());
            }
        }
        // Added as the last child, so in a FrameLayout or RelativeLayout parent it is drawn above
        // the existing content.
        mAdContainer = new RelativeLayout(mActivity);
        ((ViewGroup) topmostView).addView(mAdContainer);

        // The LayoutParams class must match the parent's type, or the parent will not apply the
        // params correctly; MATCH_PARENT lets the overlay cover the whole parent.
        ViewGroup.MarginLayoutParams params;
        if (topmostView instanceof FrameLayout) {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else if (topmostView instanceof RelativeLayout) {
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else if (topmostView instanceof LinearLayout) {
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            throw new RuntimeException("Unsupported topmost container class: " + topmostView.getClass());
        }
        // Zero margins and padding keep banners positioned by gravity flush against the parent's
        // edges.
        params.bottomMargin = 0;
        params.topMargin = 0;
        params.leftMargin = 0;
        params.rightMargin = 0;
        mAdContainer.setLayoutParams(params);
        mAdContainer.setPadding(0, 0, 0, 0);
    }

    private boolean initAdMobBanner() {
        boolean isAdMobBannerInitialized;
        // Unlike the other adapters, this one also receives mAdContainer as its banner host, which
        // is why onCreate calls initAdContainer first.
        BaseAdProvider adProvider = AdProviderFactory.getAdProvider("com.dalrodex.ads.adapters.AdMobBannerAdapter", mAdManager, mActivity, mAdContainer);
        if (adProvider == null) {
            isAdMobBannerInitialized = false;
        } else {
            mAdManager.registerAdProvider((BannerProvider) adProvider);
            if (adProvider instanceof ActivityLifeCycle) {
                mLifeCycleListenersHolder.addListener((ActivityLifeCycle) adProvider);
            }
            mAdMobAdsEnabled = true;
            isAdMobBannerInitialized = true;
        }
        return isAdMobBannerInitialized;
    }

    /**
     * Registered only as an interstitial provider and sets no enabled flag, unlike the AdMob
     * banner path.
     */
    private boolean initAdMobInterstitial() {
        boolean isAdMobInterstitialInitialized;
        BaseAdProvider adProvider = AdProviderFactory.getAdProvider("com.dalrodex.ads.adapters.AdMobInterstitialAdapter", mAdManager, mActivity);
        if (adProvider == null) {
            isAdMobInterstitialInitialized = false;
        } else {
            mAdManager.registerAdProvider((InterstitialProvider) adProvider);
            if (adProvider instanceof ActivityLifeCycle) {
                mLifeCycleListenersHolder.addListener((ActivityLifeCycle) adProvider);
            }
            isAdMobInterstitialInitialized = true;
        }
        return isAdMobInterstitialInitialized;
    }

    /**
     * Lets the AdManager trigger a back press. The handler sends BACK_PRESSED to every listener
     * and always returns true to report the press as handled.
     */
    private void initBackPressedHandler() {
        mAdManager.setBackPressedHandler(new AdManager.BackPressedHandler() {
            public boolean onBackPressed() {
                AdsLifeCycle.this.onBackPressed();
                return true;
            }
        });
    }

    /**
     * Converts a BannerAlignment into a vertical edge plus a horizontal position on the overlay.
     * For example, BottomRight becomes Gravity.BOTTOM | Gravity.RIGHT.
     */
    private void initBannerAlignmentProvider() {
        mAdManager.setBannerAlignmentProvider(new AdManager.BannerAlignmentProvider() {
            public void setBannerAlignment(BannerAlignment alignment) {
                // A one-element array lets the Runnable below read a value that is assigned inside
                // the switch. An alignment that matches no case leaves the value at 0 (no
                // gravity).
                final int[] gravity = new int[1];
                switch (alignment) {
                    case TopMiddle:
                        gravity[0] = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                        break;
                    case TopLeft:
                        gravity[0] = Gravity.TOP | Gravity.LEFT;
                        break;
                    case TopRight:
                        gravity[0] = Gravity.TOP | Gravity.RIGHT;
                        break;
                    case BottomMiddle:
                        gravity[0] = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                        break;
                    case BottomLeft:
                        gravity[0] = Gravity.BOTTOM | Gravity.LEFT;
                        break;
                    case BottomRight:
                        gravity[0] = Gravity.BOTTOM | Gravity.RIGHT;
                        break;
                }

                // The switch runs on the caller's thread, but changes to the view must run on the
                // UI thread, so the gravity is applied through runOnUiThread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAdContainer.setGravity(gravity[0]);
                        mAdContainer.invalidate();
                    }
                });
            }
        });
    }

    /**
     * Same pattern as the other interstitial adapters: a null adapter returns false, and a built
     * adapter is registered and marked enabled.
     */
    private boolean initChartboost() {
        boolean isChartboostInitialized;
        BaseAdProvider adProvider = AdProviderFactory.getAdProvider("com.dalrodex.ads.adapters.ChartboostAdapter", mAdManager, mActivity);
        if (adProvider == null) {
            isChartboostInitialized = false;
        } else {
            mAdManager.registerAdProvider((InterstitialProvider) adProvider);
            if (adProvider instanceof ActivityLifeCycle) {
                mLifeCycleListenersHolder.addListener((ActivityLifeCycle) adProvider);
            }
            mChartboostEnabled = true;
            isChartboostInitialized = true;
        }
        return isChartboostInitialized;
    }

    /**
     * Registers as an interstitial provider only, with no enabled flag set.
     */
    private boolean initMillennialMedia() {
        boolean isMillennialMediaInitialized;
        BaseAdProvider adProvider = AdProviderFactory.getAdProvider("com.dalrodex.ads.adapters.MillennialMediaInterstitialAdapter", mAdManager, mActivity);
        if (adProvider == null) {
            isMillennialMediaInitialized = false;
        } else {
            mAdManager.registerAdProvider((InterstitialProvider) adProvider);
            if (adProvider instanceof ActivityLifeCycle) {
                mLifeCycleListenersHolder.addListener((ActivityLifeCycle) adProvider);
            }
            isMillennialMediaInitialized = true;
        }
        return isMillennialMediaInitialized;
    }

    private boolean initStartApp() {
        boolean isStartAppInitialized;
        BaseAdProvider adProvider = AdProviderFactory.getAdProvider("com.dalrodex.ads.adapters.StartAppAdapter", mAdManager, mActivity);
        if (adProvider == null) {
            isStartAppInitialized = false;
        } else {
            mAdManager.registerAdProvider((InterstitialProvider) adProvider);
            if (adProvider instanceof ActivityLifeCycle) {
                mLifeCycleListenersHolder.addListener((ActivityLifeCycle) adProvider);
            }
            mStartAppEnabled = true;
            isStartAppInitialized = true;
        }
        return isStartAppInitialized;
    }

    /**
     * Registered for both the video and incentivised video roles, like AdColony.
     */
    private boolean initVungle() {
        boolean isVungleInitialized;
        BaseAdProvider adProvider = AdProviderFactory.getAdProvider("com.dalrodex.ads.adapters.VungleAdapter", mAdManager, mActivity);
        if (adProvider == null) {
            isVungleInitialized = false;
        } else {
            mAdManager.registerAdProvider((VideoAdProvider) adProvider);
            mAdManager.registerAdProvider((IncentivisedVideoAdProvider) adProvider);
            if (adProvider instanceof ActivityLifeCycle) {
                mLifeCycleListenersHolder.addListener((ActivityLifeCycle) adProvider);
            }
            mVungleEnabled = true;
            isVungleInitialized = true;
        }
        return isVungleInitialized;
    }

    protected AdManager getAdManager() {
        return mAdManager;
    }

    /**
     * The one-argument form sends a null bundle, for events that carry no data.
     */
    protected void notifyAllLifeCycleListeners(ActivityLifeCycleListenersHolder.LifeCycleEvent event) {
        mLifeCycleListenersHolder.notifyAllLifeCycleListeners(event, null);
    }

    protected void notifyAllLifeCycleListeners(ActivityLifeCycleListenersHolder.LifeCycleEvent event, ActivityLifeCycleListenersHolder.LifeCycleBundle bundle) {
        mLifeCycleListenersHolder.notifyAllLifeCycleListeners(event, bundle);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The remote logger aspect records the result before it is sent to the adapters as a
        // bundle of request code, result code and intent.
        AndroidRemoteLoggerAspect.aspectOf().adviceOnActivityResult(requestCode, resultCode, data);
        notifyAllLifeCycleListeners(ActivityLifeCycleListenersHolder.LifeCycleEvent.ACTIVITY_RESULT, new ActivityLifeCycleListenersHolder.LifeCycleBundle(requestCode, resultCode, data));
    }

    public void onBackPressed() {
        notifyAllLifeCycleListeners(ActivityLifeCycleListenersHolder.LifeCycleEvent.BACK_PRESSED);
    }

    public void onCreate(Bundle savedInstanceState) {
        // Must run before the AdMob banner adapter is built, because that adapter receives
        // mAdContainer.
        initAdContainer();
        // The manager must exist before any init method runs, because each adapter is built with
        // it and registered on it.
        mAdManager = new AdManager(DalrodexConfig.getInstance().getAdsConfigUrl());
        mLocationServices = ServicesProvider.instance.getLocationServices();
        // Registers this object for connect, fail and disconnect callbacks; the service itself is
        // started only in onStart.
        mLocationServices.setListener(this);
        boolean isVungleInitialized = initVungle();
        boolean isAdColonyInitialized = initAdColony();
        boolean isStartAppInitialized = initStartApp();
        boolean isChartboostInitialized = initChartboost();
        boolean isMillenniaMediaInitialized = initMillennialMedia();
        boolean isAdMobInterstitialInitialized = initAdMobInterstitial();
        boolean isAdMobBannerInitialized = initAdMobBanner();
        // A provider that fails is only logged at info level. Setup continues, and that provider
        // is simply left unregistered.
        if (!isVungleInitialized || !isAdColonyInitialized || !isStartAppInitialized || !isChartboostInitialized || !isMillenniaMediaInitialized || !isAdMobInterstitialInitialized || !isAdMobBannerInitialized) {
            L.i(String.format("Atleast one of the ad providers is not initialized. isVungleInitialized=%b, isAdColonyInitialized=%b, isStartAppInitialized=%b, isChartboostInitialized=%b, isMillenniaMediaInitialized=%b, isAdMobInterstitialInitialized=%b, isAdMobBannerInitialized=%b", isVungleInitialized, isAdColonyInitialized, isStartAppInitialized, isChartboostInitialized, isMillenniaMediaInitialized, isAdMobInterstitialInitialized, isAdMobBannerInitialized));
        }
        // Caching runs after every available provider is registered, so each one can take part.
        mAdManager.cacheAll();
        initBannerAlignmentProvider();
        initBackPressedHandler();
        // The subclass hook runs last, after the providers, banner alignment and back handler are
        // in place.
        onAdsManagerReady(mAdManager);
    }

    protected abstract void onAdsManagerReady(AdManager adManager);

    public void onDestroy() {
        notifyAllLifeCycleListeners(ActivityLifeCycleListenersHolder.LifeCycleEvent.DESTROY);
    }

    /**
     * Once connected, requests a location. AdLogic.lastLocation is shared static state, and the
     * manager resets only when that state actually changes.
     */
    public void onLocationConnected() {
        if (L.isEnabled()) {
            L.d("%s - Location service connected", "Ads_Management");
        }

        LocationListener locationListener = new LocationListener() {
            @Override
            public void onLocationAvailable(Location location) {
                Location savedLocation;
                if (location != null) {
                    if (L.isEnabled()) {
                        L.d("%s - New location available", "Ads_Management");
                    }
                    // A location is treated as unchanged when its country code equals the stored
                    // one. For example, a new fix in the same country only logs, while a fix in a
                    // different country is stored, saved and triggers a reset.
                    if (AdLogic.lastLocation != null && AdLogic.lastLocation.getmCountryCode().equals(location.getmCountryCode())) {
                        if (L.isEnabled()) {
                            L.d("%s - Location remains unchanged.", "Ads_Management");
                        }
                    } else {
                        AdLogic.lastLocation = location;
                        ServicesProvider.instance.getLocationServices().saveLocationToPersistentStorage(location);
                        mAdManager.reset();
                    }
                } else {
                    if (L.isEnabled()) {
                        L.d("%s - No location available - retrieving location from persistent storage", "Ads_Management");
                    }
                    // With no live fix, the last saved location is loaded. When one exists it
                    // replaces lastLocation and resets the manager without being saved again; when
                    // none exists, nothing changes.
                    savedLocation = ServicesProvider.instance.getLocationServices().loadLocationFromPersistentStorage();

                    if (savedLocation != null) {
                        AdLogic.lastLocation = savedLocation;
                        mAdManager.reset();
                    }
                }
            }
        };

        ServicesProvider.instance.getLocationServices().retrieveLocation(locationListener);
    }

    /**
     * Only logs; connection failures do not affect the ad state.
     */
    public void onLocationConnectionFailed() {
        if (L.isEnabled()) {
            L.d("%s - Location service connection failed", "Ads_Management");
        }
    }

    public void onLocationDisconnected() {
        if (L.isEnabled()) {
            L.d("%s - Location service disconnected", "Ads_Management");
        }
    }

    public void onNewIntent(Intent intent) {
        notifyAllLifeCycleListeners(ActivityLifeCycleListenersHolder.LifeCycleEvent.NEW_INTENT, new ActivityLifeCycleListenersHolder.LifeCycleBundle(intent));
    }

    public void onPause() {
        notifyAllLifeCycleListeners(ActivityLifeCycleListenersHolder.LifeCycleEvent.PAUSE);
    }

    public void onResume() {
        // Refreshes the ad configuration before adapters receive RESUME, so they see the synced
        // settings.
        mAdManager.syncConfiguration();
        notifyAllLifeCycleListeners(ActivityLifeCycleListenersHolder.LifeCycleEvent.RESUME);
    }

    public void onSaveInstanceState(Bundle outState) {
        notifyAllLifeCycleListeners(ActivityLifeCycleListenersHolder.LifeCycleEvent.SAVE_INSTANCE_STATE, new ActivityLifeCycleListenersHolder.LifeCycleBundle(outState));
    }

    public void onStart() {
        // Location updates start only when coarse location permission is granted; START is still
        // sent to the adapters either way.
        if(PermissionUtil.isPermissionGranted(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            mLocationServices.onStart();
        }
        notifyAllLifeCycleListeners(ActivityLifeCycleListenersHolder.LifeCycleEvent.START);
    }

    public void onStop() {
        // Uses the same permission check as onStart, so location services are stopped only on the
        // path that started them.
        if(PermissionUtil.isPermissionGranted(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            mLocationServices.onStop();
        }
        notifyAllLifeCycleListeners(ActivityLifeCycleListenersHolder.LifeCycleEvent.STOP);
    }
}
