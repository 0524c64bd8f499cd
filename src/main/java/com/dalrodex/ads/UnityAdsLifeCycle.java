/*
 * Connects the ad manager to the Unity side once it is ready. It registers this class's listeners
 * on the interstitial and video singletons and hands those singletons to the manager. The
 * listeners send each ad event to the DalrodexManager game object through UnitySendMessage. The
 * back-press handler posts a notification to the main thread and blocks its caller until that
 * notification has run. Publishing the manager to ExternalAdsMethods is the last wiring step.
 */
package com.dalrodex.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.dalrodex.api.ads.IntersitialAd;
import com.dalrodex.api.ads.IntersititialAdKind;
import com.dalrodex.api.ads.VideoAd;
import com.dalrodex.api.ads.VideoKind;
import com.dalrodex.utils.L;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Exchanger;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Forwards ad events to the Unity object DalrodexManager through UnitySendMessage.
 */
public class UnityAdsLifeCycle extends AdsLifeCycle {
	private static final String UNITY_GAME_OBJECT_NAME = "DalrodexManager";
	private static final String UNITY_ON_INTERSTITIAL_DISPLAY_ENDED_METHOD_NAME = "onInterstitialDisplayEnded";
	private static final String UNITY_ON_INTERSTITIAL_SHOWN_METHOD_NAME = "onInterstitialShown";
	private static final String UNITY_ON_VIDEO_DISPLAY_ENDED_METHOD_NAME = "onVideoDisplayEnded";
	/**
	 * Joins the state and the kind, as in state + ":" + kind, so one string message carries both
	 * enum names.
	 */
	private static final String UNITY_PAYLOAD_SEPARATOR = ":";

	private final InterstitialAdEventListener mInterstitialAdEventListener = new InterstitialAdEventListener() {

		@Override
		public void onEnded(InterstitialAdEventListener.State state, IntersititialAdKind kind) {
			UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT_NAME, UNITY_ON_INTERSTITIAL_DISPLAY_ENDED_METHOD_NAME, state + UNITY_PAYLOAD_SEPARATOR + kind);
		}

		@Override
		public void onShown(IntersititialAdKind adKind) {
			UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT_NAME, UNITY_ON_INTERSTITIAL_SHOWN_METHOD_NAME, adKind.toString());
		}

	};

	private final VideoAdEventListener mVideoAdEventListener = new VideoAdEventListener() {

		@Override
		public void onEnded(VideoAdEventListener.State state, VideoKind adKind) {
			UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT_NAME, UNITY_ON_VIDEO_DISPLAY_ENDED_METHOD_NAME, state + UNITY_PAYLOAD_SEPARATOR + adKind);
		}

	};

	public AdManager.BackPressedHandler mBackPressedHandler = new AdManager.BackPressedHandler() {
		// Bound to the main looper, so the posted runnable always runs on the UI thread, whatever
		// thread the back press arrives on.
		private Handler mHandler = new Handler(Looper.getMainLooper());

		@Override
		public boolean onBackPressed() {
			// Waits (up to 2 seconds) until the main thread has dispatched the back-pressed event
			final Exchanger<Integer> barricade = new Exchanger<Integer>();

			mHandler.post(new Runnable() {

				@Override
				public void run() {

					// Listeners are notified before the exchange, so once the caller is released
					// they have already run.
					UnityAdsLifeCycle.this.notifyAllLifeCycleListeners(ActivityLifeCycleListenersHolder.LifeCycleEvent.BACK_PRESSED);

					try {
						// Each side waits at most 2 seconds. An interrupt or a timeout is only
						// logged and is never rethrown.
						barricade.exchange(42, 2, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
						if (L.isEnabled()) {
							L.e(e, "barricade error");
						}
					} catch (TimeoutException e) {
						if (L.isEnabled()) {
							L.e(e, "barricade timed out");
						}
					}
				}
			});

			try {
				barricade.exchange(41, 2, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				if (L.isEnabled()) {
					L.e(e, "barricade error");
				}
			} catch (TimeoutException e) {
				if (L.isEnabled()) {
					L.e(e, "barricade timed out");
				}
			}

			// Returns true whether the rendezvous succeeded, timed out or was interrupted.
			return true;
		}
	};

	public UnityAdsLifeCycle(Activity activity) {
		super(activity);
	}

	@Override
	protected void onAdsManagerReady(AdManager adManager) {
		// The singletons get this class's listeners first and are then registered with the manager
		// as its interstitial and video event listeners.
		IntersitialAd.getInstance().setAdListener(mInterstitialAdEventListener);
		VideoAd.getInstance().setAdListener(mVideoAdEventListener);

		adManager.setInterstitialAdEventListener(IntersitialAd.getInstance());
		adManager.setVideoAdEventListener(VideoAd.getInstance());
		adManager.setBackPressedHandler(mBackPressedHandler);
		// Done last, so calls through ExternalAdsMethods only reach a manager whose listeners and
		// back handler are already set.
		ExternalAdsMethods.setAdManager(adManager);
	}
}
