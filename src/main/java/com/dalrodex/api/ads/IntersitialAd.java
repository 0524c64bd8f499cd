package com.dalrodex.api.ads;

import com.dalrodex.ads.ExternalAdsMethods;
import com.dalrodex.ads.InterstitialAdEventListener;

public class IntersitialAd implements InterstitialAdEventListener {

	private static final String TAG = IntersitialAd.class.getSimpleName();
	/**
	 * Static, so one listener is shared by every instance. setAdListener replaces it, and while it
	 * is null the callbacks drop events.
	 */
	private static InterstitialAdEventListener mListener;

	/**
	 * Display one of Dalrodex SDK's interstitial ads.
	 * 
	 * Important: this way of displaying ads is deprecated and always throws.
	 * Use this method: void displayInterstitialAd(String aPlacement);
	 * 
	 * @param aAdKind
	 *            - kind of interstitial ad
	 * @param aPlacement
	 *            - the tag that decides which ad will be displayed.
	 */
	public void displayInterstitialAd(IntersititialAdKind aAdKind,
			String aPlacement) {
		throw new RuntimeException("You've called deprecated method: "
				+ "'InterstitialAd.getInstance().displayInterstitialAd"
				+ "(IntersititialAdKind kind, String placement)'."
				+ " Please, use this method: 'InterstitialAd.getInstance()"
				+ ".displayInterstitialAd(String placement)'");
	}

	/**
	 * Display an interstitial ad
	 * 
	 * @param aPlacement
	 *            - the tag that decides which ad will be displayed.
	 */
	public void displayInterstitialAd(String aPlacement) {
		// The kind is always Both, sent as its ordinal, so reordering IntersititialAdKind changes
		// the value passed.
		ExternalAdsMethods.displayInterstitialAd(
				IntersititialAdKind.Both.ordinal(), aPlacement);
	}

	/**
	 * Forwards to the listener from setAdListener; events arriving before one is set are lost.
	 */
	@Override
	public void onEnded(State aState, IntersititialAdKind aAdKind) {
		if (mListener!=null) {
			mListener.onEnded(aState, aAdKind);
		}
		
	}

	@Override
	public void onShown(IntersititialAdKind aKind) {
		if (mListener!=null) {
			mListener.onShown(aKind);
		}
	}

	/**
	 * Set listener {@link InterstitialAdEventListener} to track ad events
	 * 
	 * @param aAdListener - listener object
	 */
	public void setAdListener(InterstitialAdEventListener aAdListener) {
		mListener = aAdListener;
	}

	
	/*************************** Singleton **************************************/
	
	
	private static IntersitialAd sInstance = new IntersitialAd();

	public static IntersitialAd getInstance() {
		return sInstance;
	}
	
	/**
	 * Private: getInstance() returns the single shared instance.
	 */
	private IntersitialAd() {
	}
	
}
