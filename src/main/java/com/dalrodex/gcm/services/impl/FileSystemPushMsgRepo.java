package com.dalrodex.gcm.services.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.dalrodex.gcm.services.IPushMsgRepository;
import com.dalrodex.utils.FileManager;
import com.dalrodex.utils.L;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class FileSystemPushMsgRepo implements IPushMsgRepository{
	
	private static final int MAX_IDS_COUNT = 50;
	private static final String SHARED_PREFERENCE_NAME = "GCMPrefs";
    private static final String PROPERTY_ACTIVATION_TIME = "activation_time";
	private static final String PROPERTY_LAST_NOTIFICATION_TIME = "last_notification_time";
	private static final String PROPERTY_LAST_REGISTER_GCM_ERROR_TIME = "last_register_gcm_error_time";
	
	private Context mContext;
	
	private final AtomicReference<Thread> mCurrentThread = new AtomicReference<Thread>();
	
	// the owning thread's modifier, and how many of its opens are not released yet
	private RepoModifier mCurrentModifier;
	private int mOpenCount;
	
	private SharedPreferences mPreferences;
	
	public FileSystemPushMsgRepo(Context context) {
		this.mContext = context;
		this.mPreferences = mContext.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	@Override
	public long getLastDisplayedMsgDate() {
		// Returns Long.MIN_VALUE when nothing has been shown yet, so any real timestamp compares
		// as later.
		return mPreferences.getLong(PROPERTY_LAST_NOTIFICATION_TIME, Long.MIN_VALUE);
	}
	
	@Override
	public long getLastRegisterGCMErrorTime() {
		return mPreferences.getLong(PROPERTY_LAST_REGISTER_GCM_ERROR_TIME, 0L);
	}
	
	@Override
	public void setLastDisplayedMsgDate(long lastDisplayedMsgDate) {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putLong(PROPERTY_LAST_NOTIFICATION_TIME, lastDisplayedMsgDate);
		editor.commit();
	}
	
	@Override
	public void setLastRegisterGCMErrorTime(long lastRegisterGCMError) {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putLong(PROPERTY_LAST_REGISTER_GCM_ERROR_TIME, lastRegisterGCMError);
		editor.commit();
	}
	
	@Override
	public long getActivationTime() {
		// Returns Long.MAX_VALUE when unset, so the first setActivationTime always stores the
		// current time.
		return mPreferences.getLong(PROPERTY_ACTIVATION_TIME, Long.MAX_VALUE);
	}
	
	@Override
	public void setActivationTime(long activationTime) {
		long currentActivationTime = getActivationTime();
		long now = System.currentTimeMillis();
		// only the earliest activation time is kept; the argument is not used
		if (now < currentActivationTime) {
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putLong(PROPERTY_ACTIVATION_TIME, now);
			editor.commit();
		}
	}

	private static File getStorageFile(Context context){
		return FileManager.getFile(context, "msg_data", true);
	}

	
	/**
	 * Callers must call release() on the returned modifier. Until then, other threads spin here
	 * and other processes spin on the file lock. The thread that already holds access may open
	 * again: it gets the same modifier, which is closed by its last release().
	 */
	@Override
	public IHistoryModifier open() throws IOException {
		if (mCurrentThread.get() == Thread.currentThread()) {
			mOpenCount++;
			return mCurrentModifier;
		}
		// Busy-waits without sleeping until the owning thread calls release().
		while(!mCurrentThread.compareAndSet(null, Thread.currentThread())){
			//only one thread is allowed to access the history file
		}
		
		File file = getStorageFile(mContext);
		RandomAccessFile raf = null;
		try {

			raf =  new RandomAccessFile(file, "rw");
			FileChannel channel = raf.getChannel();
			FileLock lock = null;
			
			// tryLock returns null while another process holds the lock, and throws
			// OverlappingFileLockException when this process already holds one on the file. Both
			// cases retry immediately.
			while (lock == null) {
				try {
					lock = channel.tryLock();
				} catch (OverlappingFileLockException e) {
					//ignore
				}
			}
			
			mCurrentModifier = new RepoModifier(lock, channel, raf);
			mOpenCount = 1;
			return mCurrentModifier;
			
		} catch (FileNotFoundException fe) {
			//should never happen, throw back
			L.e("Push message file is missing - this should never happen");
			mCurrentThread.set(null);
			throw fe;
		} catch (IOException ioe) {
			L.e("Could not write to push message repository");
			// closing the file closes its channel and gives up the lock
			try {
				raf.close();
			} catch (Exception e) {
				// ignore
			}
			mCurrentThread.set(null);
			throw ioe;
		}
	}
	
	private class RepoModifier implements IHistoryModifier{
		
		private RandomAccessFile mRaf;
		private FileLock mFileLock;
		private FileChannel mChannel;
		private List<String> mIdList = new ArrayList<String>();
		private Gson mGson = new Gson();

		public RepoModifier(FileLock fileLock, FileChannel 
				channel, RandomAccessFile accessFile) throws IOException {
			this.mFileLock = fileLock;
			this.mChannel = channel;
			this.mRaf = accessFile;
			//read the file
			readFileContent();
		}
		
	    /**
	     * Content is decoded with the platform default charset, matching getBytes in storeId. If
	     * the JSON cannot be parsed, the list stays empty.
	     */
	    private void readFileContent() throws IOException {
			if (mRaf.length() > 0) {
				byte[] content = new byte[(int) mRaf.length()];
				mRaf.seek(0);
				mRaf.readFully(content);
				String rawContent = new String(content);
				L.d("the content of the repository file is %s. Lengh = %d", rawContent, mRaf.length());
				try {
					mIdList = mGson.fromJson(rawContent, new ArrayList<String>().getClass());
				} catch (Exception e) {
					L.e(e, "Failed reading GCM history content");
				}
			}
		}

		@Override
		public boolean hasId(String msgId) {
			return mIdList.indexOf(msgId) != -1;
		}

		/**
		 * Each close step runs on its own and ignores failures, so release never throws. Clearing
		 * mCurrentThread at the end lets a thread waiting in open proceed. The release of an inner
		 * open only counts down.
		 */
		@Override
		public void release() {
			if (--mOpenCount > 0) {
				return;
			}
			//release the RAF
			try {
				mRaf.close();
			} catch (Exception e) {
				// ignore
			} finally{
				mRaf = null;
			}
			
			//release the file lock
			try {
				mFileLock.release();
			} catch (Exception e) {
				// ignore
			} finally {
				mFileLock = null;
			}
			
			//close the channel
			try {
				mChannel.close();
			} catch (Exception e) {
				// ignore
			} finally {
				mChannel = null;
			}
			
			//close the file stream
			try {
				mRaf.close();
			} catch (Exception e) {
				// ignore
			} finally {
				mRaf = null;
			}
			
			mCurrentThread.set(null);
		}

		/**
		 * The newest ID goes first and the list is capped at 50. With 50 entries, index 49 is
		 * dropped and the new ID is inserted at 0, leaving 50.
		 */
		@Override
		public void storeId(String msgId) throws IOException {
			L.d("Adding %s to the push history. Current history size = %d", msgId, mIdList.size());
			ArrayList<String> initialContent = new ArrayList<String>(mIdList);
			if (mIdList.size() >= MAX_IDS_COUNT) {
				mIdList.remove(MAX_IDS_COUNT-1);
			}
			mIdList.add(0, msgId);
			
			L.d("Committing history list. Current size = %d", mIdList.size());
			//store the new IDS to the the file
			try {
				String content = mGson.toJson(mIdList);
				mRaf.seek(0);
				byte[] rawContent = content.getBytes();
				mRaf.write(rawContent);
				// Truncates the file to the new content, so bytes left over from a longer earlier
				// list are not parsed on the next read.
				mRaf.setLength(rawContent.length);
				L.d("wrote %d bytes to the repository. Content = %s", rawContent.length, content);
			} catch (IOException e) {
				//rollback the changes to mIdList
				mIdList.clear();
				mIdList.addAll(initialContent);
				//rethrow the exception
				throw e;
			}
			
		}
		
	}

}
