package com.dalrodex.api.ads;

import com.dalrodex.ads.ExternalAdsMethods;

public class BannerAd {

	private static final String TAG = BannerAd.class.getSimpleName();

	/**
	 * intended to display one of Dalrodex SDK's banner ads.
	 * 
	 * @param aBannerAlignment - alignment of the banner ad
	 * @param aPlacement - the tag that decides which ad will be displayed.
	 */
	public void displayBannerAd(BannerAlignment aBannerAlignment, String aPlacement) {
		// The alignment is sent as its ordinal, so reordering the BannerAlignment constants
		// changes the value passed on.
		ExternalAdsMethods.displayBannerAd(aBannerAlignment.ordinal(),
				aPlacement);
	}

	/**
	 * intended to hide the last shown banner Ad
	 */
	public void hideBannerAd() {
		 ExternalAdsMethods.hideBannerAd();
	}

	/**
	 * Use this method to know whether a native banner ad is shown or not.
	 * 
	 * @return true if the a native banner ad is shown, and false if not
	 */
	public boolean isBannerShown() {
		return ExternalAdsMethods.isBannerShown();
	}
	
	
	
	
	
	/*************************** Singleton **************************************/
	
	
	private static BannerAd sInstance = new BannerAd();

	public static BannerAd getInstance() {
		return sInstance;
	}

	/**
	 * Private so getInstance() stays the only source of the single, eagerly created instance.
	 */
	private BannerAd() {
	}
	
}
