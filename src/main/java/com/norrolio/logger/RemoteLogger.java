package com.norrolio.logger;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import norrolio.common.logger.AndroidRemoteLogger;
import norrolio.common.logger.HttpSyncLogUploader;

/**
 * Static front of the remote logger that the SDK, the native library and the game call. It also
 * keeps the install referrer.
 */
public class RemoteLogger {

	private static final String PREFS_NAME = "remote_logger";
	private static final String PREF_REFERRER = "referrer";

	private static Context sContext;

	public static void init(Application app, String url, String campaign,
			String pubkitVersion, String packageKey, int dumpSizeThresholdBytes,
			int dumpTimeThresholdMs, int fileSizeLimitBytes, int entrySizeLimitBytes) {
		// the kit's settings carry no Google Analytics configuration
		AndroidRemoteLogger.getInstance().activate(app, campaign, pubkitVersion, packageKey,
				dumpSizeThresholdBytes, dumpTimeThresholdMs, fileSizeLimitBytes,
				entrySizeLimitBytes, new HttpSyncLogUploader(url), null);
		sContext = app;

		// a referrer that came before the logger was active is passed on now
		String referrer = getReferrer();
		if (!referrer.isEmpty()) {
			AndroidRemoteLogger.getInstance().onReferrerUpdated(referrer);
		}
	}

	/**
	 * The install referrer (the campaign params), or "" when none was received.
	 */
	public static String getReferrer() {
		return sContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
				.getString(PREF_REFERRER, "");
	}

	/**
	 * Keeps the install referrer and passes it on to the logger once it is active.
	 */
	public static void setReferrer(Context context, String referrer) {
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString(PREF_REFERRER, referrer).commit();
		if (sContext != null) {
			AndroidRemoteLogger.getInstance().onReferrerUpdated(referrer);
		}
	}

	public static void dumpNow() {
		AndroidRemoteLogger.getInstance().dumpNow();
	}

	public static void startActivity(Activity activity) {
		getLogger().getOutsideRemoteLogger().startActivity(activity);
	}

	public static void stopActivity(Activity activity) {
		getLogger().getOutsideRemoteLogger().stopActivity(activity);
	}

	/**
	 * An event entry (level INFO, msg = eventName, eventAttrs = JSON object text or null). The
	 * native library calls it back through JNI.
	 */
	public static void logEvent(String eventName, String eventAttrs) {
		getLogger().logEvent(PlatformRemoteLogger.LEVEL_INFO, eventName, eventAttrs);
	}

	private static PlatformRemoteLogger getLogger() {
		return AndroidRemoteLogger.getInstance();
	}
}
