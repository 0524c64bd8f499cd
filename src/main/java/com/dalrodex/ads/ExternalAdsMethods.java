/*
 * Static entry points that let outside callers drive the ad manager with plain ints and placement
 * strings. Each int is turned into an ad-kind or alignment enum by ordinal, and the call is
 * forwarded to the AdManager stored by setAdManager. Until that setter runs, most calls throw in
 * debug mode and otherwise do nothing or return false. The enable and disable calls never throw. A
 * static flag records whether the last banner call through this class was a show or a hide.
 */
package com.dalrodex.ads;

import com.dalrodex.api.ads.BannerAlignment;
import com.dalrodex.api.ads.IntersititialAdKind;
import com.dalrodex.api.ads.VideoKind;
import com.dalrodex.playscapeapp.DalrodexConfig;
import com.dalrodex.utils.L;

public final class ExternalAdsMethods {
	/**
	 * Null until setAdManager is called, and every entry point checks it before use.
	 */
	private static AdManager sAdManager;
	/**
	 * Tracks only the calls made through this class: displayBannerAd sets it and hideBannerAd
	 * clears it. It is never read back from the manager.
	 */
	private static boolean sBannerShown;

	// Entry points for external callers
	public static boolean hasInterstitialInCache(int iIntersititialAdKind) {
		// Stays false when no manager is set outside debug mode, or when the kind matches none of
		// the three cases.
		boolean result = false;
		if (sAdManager != null) {
			// The int is an ordinal that indexes the enum's declaration order, so a value below 0
			// or at or past the number of constants throws ArrayIndexOutOfBoundsException.
			IntersititialAdKind kind = IntersititialAdKind.values()[iIntersititialAdKind];
			switch (kind) {
			case NonOverlay:
				result = sAdManager.hasCachedInterstitial(true, false);
				break;
			case Overlay:
				result = sAdManager.hasCachedInterstitial(false, true);
				break;
			case Both:
				// Both passes true for each flag, so the manager is asked about the non-overlay
				// and overlay caches together.
				result = sAdManager.hasCachedInterstitial(true, true);
				break;
			}
		} else {
			if (DalrodexConfig.getInstance().getDebugMode()) {
				throw new RuntimeException("setAdManager() wasn't called!");
			}
		}
		return result;
	}

	// Setup
	public static void setAdManager(AdManager adManager) {
		sAdManager = adManager;
		if (L.isEnabled()) {
			L.d("%s setAdManager() called with %s", ExternalAdsMethods.class.getSimpleName(), adManager);
		}
	}

	public static void displayBannerAd(int iBannerAlignment, String placement) {
		if (sAdManager != null) {
			// The alignment is set before showBanner, so the banner this call shows uses the
			// requested alignment.
			sAdManager.setBannerAlignment(BannerAlignment.values()[iBannerAlignment]);
			sAdManager.showBanner(placement);
			sBannerShown = true;
		} else {
			if (DalrodexConfig.getInstance().getDebugMode()) {
				throw new RuntimeException("setAdManager() wasn't called!");
			}
		}
	}

	public static boolean isBannerShown() {
		return sBannerShown;
	}

	public static void hideBannerAd() {
		if (sAdManager != null) {
			sAdManager.hideBanner();
			sBannerShown = false;
		} else {
			if (DalrodexConfig.getInstance().getDebugMode()) {
				throw new RuntimeException("setAdManager() wasn't called!");
			}
		}
	}

	/**
	 * Unlike the other entry points, a missing manager is ignored here and in enableAds, even in
	 * debug mode.
	 */
	public static void disableAds() {
		if (sAdManager != null) {
			sAdManager.disableAds();
		}
	}

	public static void enableAds() {
		if (sAdManager != null) {
			sAdManager.enableAds();
		}
	}

	public static void displayInterstitialAd(int iIntersititialAdKind, String placement) {
		// The ordinal is converted before the null check, so a bad index throws even when no
		// manager is set.
		IntersititialAdKind kind = IntersititialAdKind.values()[iIntersititialAdKind];
		if (sAdManager != null) {
			// Example: Both makes nonOverlay and overlay both true, while NonOverlay gives true
			// and false.
			boolean nonOverlay = (kind == IntersititialAdKind.Both || kind == IntersititialAdKind.NonOverlay);
			boolean overlay = (kind == IntersititialAdKind.Both || kind == IntersititialAdKind.Overlay);
			sAdManager.showInterstitial(nonOverlay, overlay, placement);
		} else {
			if (DalrodexConfig.getInstance().getDebugMode()) {
				throw new RuntimeException("setAdManager() wasn't called! - did you disabled the ads manager system?");
			}
		}
	}

	public static void displayVideoAd(int iVideoKind, String placement) {
		VideoKind kind = VideoKind.values()[iVideoKind];
		if (sAdManager != null) {
			// Any kind other than Incentivised falls through to the plain video path.
			if (kind == VideoKind.Incentivised) {
				sAdManager.showIncentivisedVideoAd(placement);
			} else {
				sAdManager.showVideoAd(placement);
			}
		} else {
			if (DalrodexConfig.getInstance().getDebugMode()) {
				throw new RuntimeException("setAdManager() wasn't called!");
			}
		}
	}

	public static boolean onBackPressed() {
		if (sAdManager != null) {
			return sAdManager.onBackPressed();
		} else {
			if (DalrodexConfig.getInstance().getDebugMode()) {
				throw new RuntimeException("setAdManager() wasn't called!");
			}
		}

		// Reached only when there is no manager outside debug mode, so the back press is reported
		// as not handled.
		return false;
	}
}
