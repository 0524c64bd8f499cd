package com.dalrodex.api.ads;

import com.dalrodex.ads.ExternalAdsMethods;
import com.dalrodex.ads.VideoAdEventListener;

public class VideoAd implements VideoAdEventListener {

	private static final String TAG = VideoAd.class.getSimpleName();

	/**
	 * Static and shared by all instances. setAdListener replaces it, and while it is null onEnded
	 * drops events.
	 */
	private static VideoAdEventListener mListener;

	/**
	 * Display one of Dalrodex SDK's video ads.
	 * 
	 * @param aAdKind
	 *            - the kind of video ad
	 * @param aPlacement
	 *            - the tag that decides which ad will be displayed.
	 */
	public static void displayVideoAd(VideoKind aAdKind, String aPlacement) {
		// The kind is sent as its ordinal, so reordering the VideoKind constants changes the value
		// passed.
		ExternalAdsMethods.displayVideoAd(aAdKind.ordinal(), aPlacement);
	}

	/**
	 * Forwards only when a listener is set.
	 */
	@Override
	public void onEnded(State aState, VideoKind aAdKind) {
		if (mListener!=null) {
			mListener.onEnded(aState, aAdKind);
		}
	}

	/**
	 * Set listener {@link VideoAdEventListener} to track ad events
	 * 
	 * @param aAdListener - listener object
	 */
	public void setAdListener(VideoAdEventListener aAdListener) {
		mListener = aAdListener;
	}

	
	/*************************** Singleton **************************************/
	
	
	private static VideoAd sInstance = new VideoAd();

	public static VideoAd getInstance() {
		return sInstance;
	}

	private VideoAd() {
	}
	
}
