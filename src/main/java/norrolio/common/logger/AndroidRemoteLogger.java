/*
 * Provides the Android side of a remote logger: a process-wide singleton that, once activated,
 * appends log entries to a local file and wraps each message in a JSON envelope of device, app and
 * session fields. It also implements the file, alarm, network, upload and system-log hooks that
 * PlatformRemoteLogger declares. Logs move from the active file to a shippable file by rename.
 * They are then either uploaded through the supplied ISyncLogUploader or handed to a service by
 * intent, and alarms trigger repeating and deferred dumps. activate must run first, since most
 * hooks dereference the context, files or writer it sets up.
 */
package norrolio.common.logger;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.norrolio.logger.IOutsideRemoteLogger;
import com.norrolio.logger.PlatformRemoteLogger;
import com.dalrodex.analytics.AdvertiserIdGetter;
import com.dalrodex.utils.AndroidUtils;
import com.dalrodex.utils.FileManager;
import com.dalrodex.utils.L;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidRemoteLogger extends PlatformRemoteLogger {

	private static final String SHIPPABLE_LOG_FILENAME = "shippableLog.txt";
	/**
	 * Public and static; activate assigns it LOG_FILE_NAME before opening the active log.
	 */
	public static String mLogFileName;
	public final static String LOG_FILE_NAME = "log.txt";
	private static String mShippableLogFileName;

	/**
	 * Buffered appender on the active file with a 2048-character buffer. Entries reach the file
	 * only on flush, close or buffer overflow.
	 */
	private BufferedWriter mWriter;
	private IOutsideRemoteLogger mGALogger;

	private Application mContext;
	private ISyncLogUploader mSyncUploader;
	private File mActiveLogFile;
	private File mShippableLogFile;

	private String mAndroidId;
	private String mLanguage;

	private String mPhoneModel;
	private String mAppVersion;
	private String mAppVersionCode;
	private String mCampaignId;
	private String mAndroidVersion;
	private String mPackageKey;
	private String mLevelSessionId;
	private String mNetSessionId;
	private String mGameSessionId;
	private String mGameAuxVars;
	private String mPubkitVersion;
	private String mFbAttrId;
	private String mClientToken;

	/**
	 * Created at class load; activate configures it later.
	 */
	private static AndroidRemoteLogger sInstance = new AndroidRemoteLogger();

	// placeholder until the advertiser id has been retrieved in the background
	private static final String DEFAULT_ADVERTISER_ID = "N/A";
	private static final int DEFAULT_BUFFER_SIZE = 2048;
	private static final String OS_NAME = "Android";
	/**
	 * A single background thread, so advertiser id lookups never block message building.
	 */
	private Executor mAdvertiserIdsRetrievalExecutor = Executors
			.newSingleThreadExecutor();

	/**
	 * Only ever set to true, so at most one lookup is submitted per instance.
	 */
	private volatile boolean mAdvertiserIdsRetrievalExecutorRunning = false;
	private String mAdvertiserId = DEFAULT_ADVERTISER_ID;


	/**
	 * Maps Android Log priorities to the logger's 0..5 scale; ASSERT and any unknown value become
	 * 5. Example: Log.WARN (5) maps to 3.
	 */
	public static int fromAndroidLogLevel(int androidLevel) {
		switch (androidLevel) {
		case Log.VERBOSE:
			return 0;
		case Log.DEBUG:
			return 1;
		case Log.INFO:
			return 2;
		case Log.WARN:
			return 3;
		case Log.ERROR:
			return 4;
		};

		return 5;

	}

	private PendingIntent getDeferredDumpPendingIntent() {
		Intent intent = new Intent(
				"com.norrolio.gameconsole.alarm.START_LOG_SHIPPING_FROM_DEFERRED");
		intent.setPackage(mContext.getPackageName());
		// FLAG_CANCEL_CURRENT replaces any earlier deferred intent, and FLAG_ONE_SHOT lets it fire
		// only once. Request code 0 is shared with the repeating intent, but the different actions
		// keep them distinct.
		return PendingIntent.getBroadcast(mContext, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT
						| PendingIntent.FLAG_ONE_SHOT);
	}

	public static AndroidRemoteLogger getInstance() {
		return sInstance;
	}

	private PendingIntent getRepeatingScheduledDumpPendingIntent() {
		Intent intent = new Intent(
				"com.norrolio.gameconsole.alarm.START_LOG_SHIPPING_FROM_REPEATING");
		intent.setPackage(mContext.getPackageName());
		// FLAG_UPDATE_CURRENT reuses one pending intent for this action, so rescheduling replaces
		// the earlier alarm instead of adding another.
		return PendingIntent.getBroadcast(mContext, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Gives the name for each 0..5 level; any value outside 0..4 is reported as ASSERT.
	 */
	private String logLevelToString(int level) {
		switch (level) {
		case 0:
			return "VERBOSE";
		case 1:
			return "DEBUG";
		case 2:
			return "INFO";
		case 3:
			return "WARN";
		case 4:
			return "ERROR";
		case 5:
			return "ASSERT";
		}

		return "ASSERT";

	}

	/**
	 * Example: level 3 maps to Log.WARN. Any value outside 0..4 maps to Log.ASSERT, so
	 * out-of-range levels log at the top priority.
	 */
	public static int toAndroidLogLevel(int level) {
		switch (level) {
		case 0:
			return Log.VERBOSE;
		case 1:
			return Log.DEBUG;
		case 2:
			return Log.INFO;
		case 3:
			return Log.WARN;
		case 4:
			return Log.ERROR;
		}

		return Log.ASSERT;

	}

	public void activate(Application context, String campaignId,
			String pubkitVersion, String packageKey,
			int logDumpSizeThresholdBytes, int logDumpTimeThresholdMs,
			int fileSizeLimitBytes, int logEntrySizeLimitBytes,
			ISyncLogUploader uploader, String gaConfig) {
		// The lock ensures only one of two concurrent callers sees STATE_INACTIVE and performs
		// activation.
		synchronized (this) {
			L.e("-----Woot-----");
			// Only the first call, while mState is STATE_INACTIVE, does anything. Later calls are silently
			// ignored, arguments included.
			if (mState == STATE_INACTIVE) {
				if (context == null) {
					throw new IllegalArgumentException(
							"context must not be null!");
				}

				if (campaignId == null) {
					throw new IllegalArgumentException(
							"campaignId must not be null!");
				}

				if (uploader == null) {
					throw new IllegalArgumentException(
							"uploader must not be null!");
				}
				L.e("-----Woot2-----");
				// The names are set before createActiveLogFileIfMissing runs, because that method
				// reads mLogFileName.
				mLogFileName = LOG_FILE_NAME;
				mShippableLogFileName = SHIPPABLE_LOG_FILENAME;

				mContext = context;
				mCampaignId = campaignId;
				mPubkitVersion = pubkitVersion;
				mDumpSizeThresholdBytes = logDumpSizeThresholdBytes;
				mDumpTimeThresholdMs = logDumpTimeThresholdMs;
				mFileSizeLimitBytes = fileSizeLimitBytes;
				mLogEntrySizeLimitBytes = logEntrySizeLimitBytes;
				mSyncUploader = uploader;
				// State becomes active before the rest of setup, so no later call repeats setup,
				// even if a step below throws.
				mState = STATE_ACTIVE;

				// The package-name suffix is added once, since this block runs only on the first
				// activation.
				TAG = TAG + "_" + mContext.getPackageName();

				// A time threshold of -1 turns off the repeating dump alarm.
				if (logDumpTimeThresholdMs != -1)
					scheduleRepeatingDump();

				mAndroidId = AndroidUtils.getAndroidId(mContext);
				if (mAndroidId == null) {
					L.e("ANROID_ID is null!");
					mAndroidId = "";
				}

				mLanguage = AndroidUtils.getLanguageCode();
				if (mLanguage.equals("")) {
					L.e("LANGUAGE CODE is empty!");
					mLanguage = "Unknown";
				}

				// The time threshold is logged in seconds by integer division; for example, 90500
				// ms shows as 90.
				L.d("Log is active! campaignId = %s, dumpSizeThreshold: (%d bytes) dumpTimeThrsehold (%d seconds) fileSizeLimit (%d bytes) logEntryLimit (%d bytes)",
						campaignId, logDumpSizeThresholdBytes,
						logDumpTimeThresholdMs / 1000, fileSizeLimitBytes,
						logEntrySizeLimitBytes);

				createActiveLogFileIfMissing();

				// Only a File handle is created here; the shippable file itself appears when the
				// active log is renamed onto it.
				mShippableLogFile = FileManager.getFile(mContext,
						mShippableLogFileName, true);

				final PackageManager pm = mContext.getPackageManager();
				try {
					PackageInfo packageInfo = pm.getPackageInfo(
							mContext.getPackageName(), 0);

					// The version fields stay null if the lookup fails, and JSONObject.put then
					// leaves those keys out of each message.
					if (packageInfo != null) {
						mAppVersion = packageInfo.versionName;
						mAppVersionCode = Integer
								.toString(packageInfo.versionCode);
					}

				} catch (PackageManager.NameNotFoundException e) {
					L.e("Error getting package info!", e.getMessage());
				}

				mPackageKey = packageKey;
				mPhoneModel = Build.MODEL;
				mAndroidVersion = Build.VERSION.RELEASE;
				mGALogger = new GARemoteLogger(context, gaConfig);
				L.e("-----Woot END -----");
			}
		}
	}

	@Override
	protected void createActiveLogFileIfMissing() {
		// Reopens the active log: closes any current writer, creates the file if needed and opens
		// it for appending, so existing entries are kept.
		File f = FileManager.getFile(mContext, mLogFileName, true);
		if (mWriter != null) {// to close old file
			try {
				mWriter.close();
			} catch (IOException e) {
				L.e("Unable to close writer. %s", e.getMessage());
			}
			mWriter = null;
		}
		// If the file or writer cannot be made, mWriter stays null and platformActiveLogAvailable
		// returns false, while mActiveLogFile is still set to f.
		if (f != null)
			try {
				if (!f.exists()) {
					L.d("Creating new log file %s", mLogFileName);
					f.createNewFile();
				}
				FileWriter fileWriter = new FileWriter(f, true);
				mWriter = new BufferedWriter(fileWriter, DEFAULT_BUFFER_SIZE);
			} catch (IOException e) {
				L.e("Failure to create log file! %s", e.getMessage());
			}
		mActiveLogFile = f;
	}

	@Override
	protected IOutsideRemoteLogger getOutsideRemoteLogger() {
		// Guards calls made before activate, the only place that sets mGALogger.
		if (mGALogger == null)
			throw new NullPointerException("First of all you should activate!");
		return mGALogger;
	}

	@Override
	public void internalSetLevelSessionId(String levelSessionId) {
		mLevelSessionId = levelSessionId;
	}

	@Override
	public void onReferrerUpdated(String referrer) {
		mGALogger.setReferrer(referrer);
	}

	@Override
	protected boolean platformActiveLogAvailable() {
		return mWriter != null && mActiveLogFile != null;
	}

	@Override
	protected long platformActiveLogGetLength() {
		return mActiveLogFile.length();
	}

	@Override
	protected boolean platformBackupAndDeleteShippableLog() {
		// The old shippable log is kept under a millisecond-timestamped name, for example
		// <millis>_shippableLog.txt.
		String newName = System.currentTimeMillis() + "_"
				+ mShippableLogFileName;
		return mShippableLogFile.renameTo(FileManager.getFile(mContext,
				newName, true));
	}

	@Override
	protected String platformBuildLogMessageJson(int level, String msg) {
		return platformBuildLogMessageJson(level, msg, null);
	}

	@Override
	protected String platformBuildLogMessageJson(int level, String msg,
			String eventAttrs) {
		JSONObject logMessage = new JSONObject();
		try {
			logMessage.put("OS", OS_NAME);
			logMessage.put("MS", msg);
			logMessage.put("LL", logLevelToString(level));
			logMessage.put("TS", System.currentTimeMillis());
			logMessage.put("CI", mCampaignId);
			logMessage.put("PM", mPhoneModel);
			logMessage.put("AV", mAppVersion);
			logMessage.put("AVC", mAppVersionCode);
			logMessage.put("PK", mPackageKey);
			logMessage.put("OV", mAndroidVersion);
			logMessage.put("AI", mAndroidId);
			logMessage.put("CV", mPubkitVersion);
			logMessage.put("LA", mLanguage);
			// Holds N/A until the background lookup below has finished.
			logMessage.put("AD", mAdvertiserId);

			if (eventAttrs != null && !eventAttrs.isEmpty()) {
				logMessage.put("EVENT_ATTRS", eventAttrs);
			}

			// fetch the advertiser id once in the background; later messages pick it up
			if (!mAdvertiserIdsRetrievalExecutorRunning
					&& DEFAULT_ADVERTISER_ID.equals(mAdvertiserId)) {
				mAdvertiserIdsRetrievalExecutorRunning = true;
				mAdvertiserIdsRetrievalExecutor.execute(new Runnable() {
					@Override
					public void run() {
						mAdvertiserId = AdvertiserIdGetter
								.getAdvertiserId(mContext);
					}
				});
			}

			JSONObject aux = new JSONObject();

			if (mLevelSessionId != null) {
				aux.put("LVSID", mLevelSessionId);
			}

			if (mNetSessionId != null) {
				aux.put("NETSID", mNetSessionId);
			}

			if (mGameSessionId != null) {
				aux.put("GMSID", mGameSessionId);
			}

			// A negative network time means no time is set, so the field is left out.
			if (mNetworkTime >= 0) {
				aux.put("NETTIME", Integer.toString(mNetworkTime));
			}

			// PSAUX is added only if at least one session id or the network time was put into aux.
			if (aux.keys().hasNext()) {
				logMessage.put("PSAUX", aux);
			}

			if (mGameAuxVars != null) {
				logMessage.put("GMAUX", mGameAuxVars);
			}

			if (mFbAttrId != null && !mFbAttrId.isEmpty()) {
				logMessage.put("FB_ATTRID", mFbAttrId);
			}

			if (mClientToken != null) {
				logMessage.put("CT", mClientToken);
			}
		} catch (JSONException e) {
			L.e(e, "buildLogMessageJson() Json exception!");
		}

		// org.json escapes forward slashes as \/; this replace undoes that so paths and URLs read
		// plainly.
		return logMessage.toString().replace("\\/", "/");
	}

	@Override
	protected boolean platformChangeActiveLogToShippable() {
		// Moves the active log onto the shippable name. The open writer still points at the
		// renamed file until createActiveLogFileIfMissing opens a new one.
		return mActiveLogFile.renameTo(mShippableLogFile);
	}

	@Override
	protected void platformDeleteShippableLog() {
		mShippableLogFile.delete();
	}

	@Override
	protected void platformDumpDeferred() {
		PendingIntent deferredDumpPendingIntent = getDeferredDumpPendingIntent();
		AlarmManager alarms = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);
		// One-shot wakeup alarm mDeferredDumpDelayMs from now, on the elapsed-time clock, so
		// wall-clock changes do not move it.
		alarms.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock
				.elapsedRealtime()
				+ mDeferredDumpDelayMs, deferredDumpPendingIntent);
	}

	@Override
	public void platformForceFlush() {
		if (mWriter != null) {
			try {
				mWriter.flush();
			} catch (IOException e) {
				L.e(e, "Unable to flush writer");
			}
		}
	}

	@Override
	protected boolean platformHasConnection() {
		return AndroidUtils.isConnected(mContext);
	}

	@Override
	protected boolean platformLogFileExists(int logType) {
		// Any other type counts as missing.
		if (logType == LOG_TYPE_ACTIVE) {
			return mActiveLogFile != null;
		}

		if (logType == LOG_TYPE_SHIPPABLE) {
			return mShippableLogFile != null;
		}

		return false;

	}

	@Override
	protected boolean platformLogFileHasData(int logType) {
		if (logType == LOG_TYPE_ACTIVE) {
			return mActiveLogFile.length() > 0;
		}
		if (logType == LOG_TYPE_SHIPPABLE) {
			return mShippableLogFile.length() > 0;
		}
		return false;

	}

	@Override
	protected void platformReleaseStringIfNotInConstPool(String str) {
		// do nothing for android
	}

	@Override
	protected void platformScheduleRepeatingDump() {
		PendingIntent repeatingScheduledDumpPendingIntent = getRepeatingScheduledDumpPendingIntent();
		AlarmManager am = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);

		// First fires one minute after scheduling, then every mDumpTimeThresholdMs.
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + 1000 * 60,
				mDumpTimeThresholdMs, repeatingScheduledDumpPendingIntent);

	}

	@Override
	protected boolean platformSendShippableLog() {
		Intent intent = new Intent(
				"com.norrolio.gameconsole.logger.START_LOGGER_SERVICE");
		intent.setPackage(mContext.getPackageName());
		intent.putExtra("shippable.log.filename", mShippableLogFileName);
		// True when startService returns a component, meaning a matching service exists in this
		// package; the file name travels as an extra.
		return mContext.startService(intent) != null;
	}

	@Override
	protected void platformSystemLog(int level, String tag, String msg) {
		Log.println(toAndroidLogLevel(level), tag, msg);
	}

	@Override
	protected void platformSystemLogDebug(String str) {
		L.d(str);
	}

	@Override
	protected void platformSystemLogError(String str) {
		L.e(str);
	}

	@Override
	protected boolean platformUploadShippableLog() {
		// Synchronous upload through the uploader that was given to activate.
		return mSyncUploader.upload(mShippableLogFile);
	}

	@Override
	protected void platformWriteToActiveLog(String logEntry) throws IOException {
		// The entry goes into the buffer and reaches the file on platformForceFlush or when the
		// buffer fills.
		mWriter.write(logEntry);
	}

	@Override
	public void setFbAttrId(String id) {
		mFbAttrId = id;
	}

	@Override
	public void setGameAuxVars(String auxVars) {
		mGameAuxVars = auxVars;
	}

	@Override
	public void setGameSessionId(String gameSessionId) {
		mGameSessionId = gameSessionId;
	}

	@Override
	public void setNetSessionId(String netSessionId) {
		mNetSessionId = netSessionId;
	}

}
