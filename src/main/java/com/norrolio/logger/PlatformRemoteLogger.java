package com.norrolio.logger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

/**
 * Platform independent half of the remote logger. Entries are written, one JSON object a line,
 * to the active log. A dump turns the active log into the shippable log, starts a new active log
 * and sends the shippable one; the platform half does the file, alarm and upload work.
 */
public abstract class PlatformRemoteLogger {

	/* log types of platformLogFileExists / platformLogFileHasData */
	protected static final int LOG_TYPE_ACTIVE = 0;
	protected static final int LOG_TYPE_SHIPPABLE = 1;

	/* levels, as the platform half maps them */
	protected static final int LEVEL_INFO = 2;

	/* mState: not activated yet, active, a shippable log is being sent or waits for a deferred dump */
	protected static final int STATE_INACTIVE = 0;
	protected static final int STATE_ACTIVE = 1;
	protected static final int STATE_SHIPPING = 2;

	private static final long DEFAULT_DEFERRED_DUMP_DELAY_MS = 5 * 60 * 1000;

	protected String TAG = "RemoteLogger";

	protected int mState = STATE_INACTIVE;

	protected int mDumpSizeThresholdBytes;
	protected int mDumpTimeThresholdMs;
	protected int mFileSizeLimitBytes;
	protected int mLogEntrySizeLimitBytes;
	protected long mDeferredDumpDelayMs = DEFAULT_DEFERRED_DUMP_DELAY_MS;

	/* negative while no network time is known */
	protected int mNetworkTime = -1;

	/**
	 * Writes an event entry (msg = the event name, eventAttrs = JSON object text or null) to the
	 * active log, and dumps the log once it has reached the dump size threshold.
	 */
	public synchronized void logEvent(int level, String msg, String eventAttrs) {
		if (mState == STATE_INACTIVE) {
			platformSystemLogError("logEvent() before activation, entry dropped");
			return;
		}

		String entry = eventAttrs == null ? platformBuildLogMessageJson(level, msg)
				: platformBuildLogMessageJson(level, msg, eventAttrs);
		entry = cutToEntrySizeLimit(entry);

		if (!platformActiveLogAvailable()) {
			createActiveLogFileIfMissing();
		}
		if (!platformActiveLogAvailable()) {
			platformSystemLogError("No active log, entry dropped");
			return;
		}

		// the file size limit bounds the active log while a shippable log waits to be sent
		int entryBytes = entry.getBytes(StandardCharsets.UTF_8).length + 1;
		if (platformActiveLogGetLength() + entryBytes > mFileSizeLimitBytes) {
			platformSystemLogError("Active log is full, entry dropped");
			return;
		}

		try {
			platformWriteToActiveLog(entry + "\n");
			platformForceFlush();
		} catch (IOException e) {
			platformSystemLogError("Unable to write to the active log: " + e.getMessage());
			return;
		}
		platformSystemLog(level, TAG, msg);
		platformReleaseStringIfNotInConstPool(entry);

		if (mState == STATE_ACTIVE
				&& platformActiveLogGetLength() >= mDumpSizeThresholdBytes) {
			dump();
		}
	}

	/**
	 * Dumps the active log now (it becomes the shippable log) and sends it. A shippable log that
	 * was not sent yet goes first; the active log then stays as it is.
	 */
	public synchronized void dumpNow() {
		if (mState == STATE_INACTIVE) {
			platformSystemLogError("dumpNow() before activation");
			return;
		}
		dump();
	}

	/**
	 * The upload step, run by the logger service: uploads the shippable log and deletes it once
	 * uploaded. When the upload fails the dump is deferred.
	 */
	public boolean uploadShippableLog() {
		synchronized (this) {
			if (mState == STATE_INACTIVE) {
				platformSystemLogError("uploadShippableLog() before activation");
				return false;
			}
			if (!hasShippableLog()) {
				mState = STATE_ACTIVE;
				return true;
			}
		}

		// the upload runs outside the lock, so entries keep going to the active log meanwhile
		boolean uploaded = platformUploadShippableLog();

		synchronized (this) {
			if (!uploaded) {
				platformSystemLogError("Shippable log upload failed, dump deferred");
				platformDumpDeferred();
				return false;
			}
			platformDeleteShippableLog();
			mState = STATE_ACTIVE;
			platformSystemLogDebug("Shippable log uploaded");

			if (platformActiveLogAvailable()
					&& platformActiveLogGetLength() >= mDumpSizeThresholdBytes) {
				dump();
			}
			return true;
		}
	}

	protected void scheduleRepeatingDump() {
		platformSystemLogDebug("Scheduling a dump every " + mDumpTimeThresholdMs + " ms");
		platformScheduleRepeatingDump();
	}

	private void dump() {
		platformForceFlush();

		if (!hasShippableLog()) {
			if (!platformLogFileExists(LOG_TYPE_ACTIVE)
					|| !platformLogFileHasData(LOG_TYPE_ACTIVE)) {
				return;
			}

			if (!platformChangeActiveLogToShippable()) {
				// the shippable log there can't be replaced: back it up and try once more
				if (!platformBackupAndDeleteShippableLog()
						|| !platformChangeActiveLogToShippable()) {
					platformSystemLogError("Unable to make the active log shippable");
					return;
				}
			}
			createActiveLogFileIfMissing();
		}

		mState = STATE_SHIPPING;
		if (platformHasConnection() && platformSendShippableLog()) {
			platformSystemLogDebug("Shippable log sent to the logger service");
		} else {
			platformSystemLogDebug("No connection, dump deferred");
			platformDumpDeferred();
		}
	}

	private boolean hasShippableLog() {
		return platformLogFileExists(LOG_TYPE_SHIPPABLE)
				&& platformLogFileHasData(LOG_TYPE_SHIPPABLE);
	}

	/* cuts the entry to at most mLogEntrySizeLimitBytes bytes of UTF-8, never inside a character */
	private String cutToEntrySizeLimit(String entry) {
		byte[] bytes = entry.getBytes(StandardCharsets.UTF_8);
		if (bytes.length <= mLogEntrySizeLimitBytes) {
			return entry;
		}

		CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder()
				.onMalformedInput(CodingErrorAction.IGNORE);
		try {
			return decoder.decode(ByteBuffer.wrap(bytes, 0, mLogEntrySizeLimitBytes)).toString();
		} catch (CharacterCodingException e) {
			return "";
		}
	}

	protected abstract void createActiveLogFileIfMissing();

	protected abstract IOutsideRemoteLogger getOutsideRemoteLogger();

	public abstract void internalSetLevelSessionId(String levelSessionId);

	public abstract void onReferrerUpdated(String referrer);

	protected abstract boolean platformActiveLogAvailable();

	protected abstract long platformActiveLogGetLength();

	protected abstract boolean platformBackupAndDeleteShippableLog();

	protected abstract String platformBuildLogMessageJson(int level, String msg);

	protected abstract String platformBuildLogMessageJson(int level, String msg,
			String eventAttrs);

	protected abstract boolean platformChangeActiveLogToShippable();

	protected abstract void platformDeleteShippableLog();

	protected abstract void platformDumpDeferred();

	public abstract void platformForceFlush();

	protected abstract boolean platformHasConnection();

	protected abstract boolean platformLogFileExists(int logType);

	protected abstract boolean platformLogFileHasData(int logType);

	protected abstract void platformReleaseStringIfNotInConstPool(String str);

	protected abstract void platformScheduleRepeatingDump();

	protected abstract boolean platformSendShippableLog();

	protected abstract void platformSystemLog(int level, String tag, String msg);

	protected abstract void platformSystemLogDebug(String str);

	protected abstract void platformSystemLogError(String str);

	protected abstract boolean platformUploadShippableLog();

	protected abstract void platformWriteToActiveLog(String logEntry) throws IOException;

	public abstract void setFbAttrId(String id);

	public abstract void setGameAuxVars(String auxVars);

	public abstract void setGameSessionId(String gameSessionId);

	public abstract void setNetSessionId(String netSessionId);
}
