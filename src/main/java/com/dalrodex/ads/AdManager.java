package com.dalrodex.ads;

import com.dalrodex.ads.logic.BannerFilter;
import com.dalrodex.ads.logic.IncentivisedVideoAdsFilter;
import com.dalrodex.ads.logic.InterstitialFilter;
import com.dalrodex.ads.logic.VideoAdsFilter;
import com.dalrodex.api.ads.BannerAlignment;
import com.dalrodex.api.ads.IntersititialAdKind;
import com.dalrodex.api.ads.VideoKind;
import com.dalrodex.api.report.Report;
import com.dalrodex.utils.L;

/**
 * Shows the game's ads through the providers that AdLogic picks from the ads configuration, and
 * passes the providers' shown and ended events on to the listeners set on it. Calls may come from
 * any thread; the providers do their UI work on the main thread themselves.
 */
public class AdManager {

    /**
     * The ad networks whose ids the configuration holds, by their names there.
     */
    public enum KnownProviders {
        Admob, Startapp, Adcolony, Chartboost, MillennialMedia, Vungle
    }

    public interface BackPressedHandler {
        /**
         * @return true when the back press was handled
         */
        boolean onBackPressed();
    }

    public interface BannerAlignmentProvider {
        void setBannerAlignment(BannerAlignment alignment);
    }

    private final AdLogic mAdLogic;
    private volatile BannerAlignmentProvider mBannerAlignmentProvider;
    private volatile BackPressedHandler mBackPressedHandler;
    private volatile InterstitialAdEventListener mInterstitialAdEventListener;
    private volatile VideoAdEventListener mVideoAdEventListener;
    private volatile boolean mAdsDisabled;
    /* the provider whose banner is up, null when none; guarded by this object's lock */
    private BannerProvider mShownBannerProvider;

    /**
     * @param configUrl the ads configuration URL; null serves MockAdConfiguration
     */
    public AdManager(String configUrl) {
        mAdLogic = new AdLogic(configUrl);
    }

    public static void report(String line) {
        Report.reportEvent(line);
    }

    public void registerAdProvider(BannerProvider provider) {
        provider.setAdManager(this);
        mAdLogic.register(provider);
    }

    public void registerAdProvider(InterstitialProvider provider) {
        provider.setAdManager(this);
        mAdLogic.register(provider);
    }

    public void registerAdProvider(VideoAdProvider provider) {
        provider.setAdManager(this);
        mAdLogic.register(provider);
    }

    public void registerAdProvider(IncentivisedVideoAdProvider provider) {
        provider.setAdManager(this);
        mAdLogic.register(provider);
    }

    /**
     * Asks every registered provider to load an ad of each kind it serves. Banners load
     * themselves.
     */
    public void cacheAll() {
        for (BaseAdProvider provider : mAdLogic.getRegisteredProviders()) {
            if (provider instanceof InterstitialProvider) {
                ((InterstitialProvider) provider).cacheInterstitial();
            }
            if (provider instanceof VideoAdProvider) {
                ((VideoAdProvider) provider).cacheVideoAd();
            }
            if (provider instanceof IncentivisedVideoAdProvider) {
                ((IncentivisedVideoAdProvider) provider).cacheIncentivisedVideoAd();
            }
        }
    }

    /**
     * @return the id named key of the network, as the ads configuration gives it, or null
     */
    public String getProviderId(KnownProviders provider, String key) {
        return mAdLogic.getAdConfig().getProviderId(provider.name(), key);
    }

    public void setBannerAlignmentProvider(BannerAlignmentProvider bannerAlignmentProvider) {
        mBannerAlignmentProvider = bannerAlignmentProvider;
    }

    public void setBackPressedHandler(BackPressedHandler backPressedHandler) {
        mBackPressedHandler = backPressedHandler;
    }

    public void setInterstitialAdEventListener(InterstitialAdEventListener listener) {
        mInterstitialAdEventListener = listener;
    }

    public void setVideoAdEventListener(VideoAdEventListener listener) {
        mVideoAdEventListener = listener;
    }

    /**
     * Re-reads AdLogic's lists, after the location changed.
     */
    public void reset() {
        mAdLogic.initAdLogic();
    }

    public void syncConfiguration() {
        mAdLogic.syncConfiguration();
    }

    /**
     * Takes effect at once: a banner that is up is hidden, and nothing is shown until enableAds.
     */
    public void disableAds() {
        mAdsDisabled = true;
        hideBanner();
    }

    public void enableAds() {
        mAdsDisabled = false;
    }

    public void setBannerAlignment(BannerAlignment alignment) {
        if (mBannerAlignmentProvider != null) {
            mBannerAlignmentProvider.setBannerAlignment(alignment);
        }
    }

    public synchronized void showBanner(String placement) {
        if (mAdsDisabled) {
            L.d("%s - Ads are disabled, banner not shown", "Ads_Management");
            return;
        }
        try {
            BannerProvider provider = mAdLogic.getBannerProvider(new BannerFilter() {
                @Override
                public boolean accept(BannerProvider provider) {
                    return true;
                }
            }, "/Placement=" + placement, true);
            if (provider == null) {
                return;
            }
            // one banner at a time: the rotation may pick another provider than the one up
            if (mShownBannerProvider != null && mShownBannerProvider != provider) {
                mShownBannerProvider.hideBanner();
            }
            provider.showBanner();
            mShownBannerProvider = provider;
        } catch (ProviderUnavailableException e) {
            L.d("%s - No banner to show: %s", "Ads_Management", e.getMessage());
        }
    }

    public synchronized void hideBanner() {
        if (mShownBannerProvider != null) {
            mShownBannerProvider.hideBanner();
            mShownBannerProvider = null;
        }
    }

    /**
     * @return whether a registered provider of a kind asked for has an interstitial cached. The
     * providers are asked directly, so that asking does not move AdLogic's rotation.
     */
    public boolean hasCachedInterstitial(boolean nonOverlay, boolean overlay) {
        InterstitialFilter filter = kindFilter(nonOverlay, overlay);
        for (BaseAdProvider provider : mAdLogic.getRegisteredProviders()) {
            if (provider instanceof InterstitialProvider && filter.accept((InterstitialProvider) provider)
                    && ((InterstitialProvider) provider).hasCachedInterstitial()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows an interstitial of a kind asked for. When none can be shown, the listener hears Failed
     * at once, so the game does not wait for an end that never comes.
     */
    public void showInterstitial(boolean nonOverlay, boolean overlay, String placement) {
        InterstitialProvider provider = null;
        if (!mAdsDisabled) {
            try {
                provider = mAdLogic.getInterstitialProvider(kindFilter(nonOverlay, overlay), "/Placement=" + placement, true);
            } catch (ProviderUnavailableException e) {
                L.d("%s - No interstitial to show: %s", "Ads_Management", e.getMessage());
            }
        }
        if (provider != null) {
            provider.showInterstitial();
        } else if (mInterstitialAdEventListener != null) {
            mInterstitialAdEventListener.onEnded(InterstitialAdEventListener.State.Failed,
                    nonOverlay && overlay ? IntersititialAdKind.Both : (overlay ? IntersititialAdKind.Overlay : IntersititialAdKind.NonOverlay));
        }
    }

    public void showVideoAd(String placement) {
        VideoAdProvider provider = null;
        if (!mAdsDisabled) {
            try {
                provider = mAdLogic.getVideoAdProvider(new VideoAdsFilter() {
                    @Override
                    public boolean accept(VideoAdProvider provider) {
                        return true;
                    }
                }, "/Placement=" + placement, true);
            } catch (ProviderUnavailableException e) {
                L.d("%s - No video ad to show: %s", "Ads_Management", e.getMessage());
            }
        }
        if (provider != null) {
            provider.showVideoAd();
        } else if (mVideoAdEventListener != null) {
            mVideoAdEventListener.onEnded(VideoAdEventListener.State.Failed, VideoKind.NonIncentivised);
        }
    }

    public void showIncentivisedVideoAd(String placement) {
        IncentivisedVideoAdProvider provider = null;
        if (!mAdsDisabled) {
            try {
                provider = mAdLogic.getIncentivisedVideoAdProvider(new IncentivisedVideoAdsFilter() {
                    @Override
                    public boolean accept(IncentivisedVideoAdProvider provider) {
                        return true;
                    }
                }, "/Placement=" + placement, true);
            } catch (ProviderUnavailableException e) {
                L.d("%s - No incentivised video ad to show: %s", "Ads_Management", e.getMessage());
            }
        }
        if (provider != null) {
            provider.showIncentivisedVideoAd();
        } else if (mVideoAdEventListener != null) {
            mVideoAdEventListener.onEnded(VideoAdEventListener.State.Failed, VideoKind.Incentivised);
        }
    }

    /**
     * @return true when the back press was handled (by an ad that is up)
     */
    public boolean onBackPressed() {
        return mBackPressedHandler != null && mBackPressedHandler.onBackPressed();
    }

    /* Called by the providers */

    public void onInterstitialShown(InterstitialProvider provider) {
        if (mInterstitialAdEventListener != null) {
            mInterstitialAdEventListener.onShown(provider.getKind());
        }
    }

    /**
     * Tells the listener, then has the provider load its next interstitial.
     */
    public void onInterstitialEnded(InterstitialProvider provider, InterstitialAdEventListener.State state) {
        if (mInterstitialAdEventListener != null) {
            mInterstitialAdEventListener.onEnded(state, provider.getKind());
        }
        provider.cacheInterstitial();
    }

    public void onVideoAdEnded(VideoAdProvider provider, VideoAdEventListener.State state) {
        if (mVideoAdEventListener != null) {
            mVideoAdEventListener.onEnded(state, VideoKind.NonIncentivised);
        }
        provider.cacheVideoAd();
    }

    public void onIncentivisedVideoAdEnded(IncentivisedVideoAdProvider provider, VideoAdEventListener.State state) {
        if (mVideoAdEventListener != null) {
            mVideoAdEventListener.onEnded(state, VideoKind.Incentivised);
        }
        provider.cacheIncentivisedVideoAd();
    }

    private static InterstitialFilter kindFilter(final boolean nonOverlay, final boolean overlay) {
        return new InterstitialFilter() {
            @Override
            public boolean accept(InterstitialProvider provider) {
                IntersititialAdKind kind = provider.getKind();
                return (nonOverlay && kind != IntersititialAdKind.Overlay) || (overlay && kind != IntersititialAdKind.NonOverlay);
            }
        };
    }
}
