/*
 * Supplies device identifiers through IClientDataProvider: the Android ID from secure settings,
 * the advertising ID, the subscriber ID and a random UUID kept in a file. getDeviceUDID reads that
 * file through getSavedUDID and, when nothing is found, has generateAndStoreUDID create and write
 * a new one.
 */
package com.dalrodex.gcm.services.impl;

import android.content.Context;
import android.provider.Settings;

import com.dalrodex.analytics.AdvertiserIdGetter;
import com.dalrodex.gcm.services.IClientDataProvider;
import com.dalrodex.utils.AndroidUtils;
import com.dalrodex.utils.L;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.UUID;

public class ClientDataProvider implements IClientDataProvider{
	
	private Context mContext;

	public ClientDataProvider(Context context) {
		this.mContext = context;
	}

	@Override
	public String getAndroidID() {
		return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	@Override
	public String getAdvertisingID() {
		return AdvertiserIdGetter.getAdvertiserId(mContext);
	}

    @Override
    public String getIMSI() {
        return AndroidUtils.getSubscriberId(mContext);
    }

    /**
     * The ID lives under com/apps/dalrodex/settings in the app's private files directory. It is
     * created on first use and stays the same until that directory is cleared.
     */
    @Override
	public String getDeviceUDID() {
		File rootDirectory = mContext.getFilesDir();
		File saveDirectoryPath = new File(rootDirectory.getAbsolutePath() + "/com/apps/dalrodex");
		File settingsFile = new File(saveDirectoryPath, "settings");
		String udid = getSavedUDID(saveDirectoryPath, settingsFile);
		
		if (udid == null) {
			udid = generateAndStoreUDID(saveDirectoryPath, settingsFile);
		}
		
		return udid;
	}
		
	/**
	 * Returns the file's last line, or null when the directory or file is missing, the file is
	 * empty or reading fails; a file holding "a\nb" gives "b". A null makes getDeviceUDID generate
	 * a new ID.
	 */
	private String getSavedUDID(File saveDirectoryPath,	File settingsFile) {
		String result = null;
		
		//check if the directory exists
		if(saveDirectoryPath.exists()){
			
			//read the file
			BufferedReader reader = null;
			try{
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(settingsFile)));
				String line;
				while((line = reader.readLine()) != null){
					result = line;
				}
				
			}catch(FileNotFoundException e){
				L.w("directory exist but file does not");
			}catch(IOException e){
				L.w("file exists but cannot be read");
			} finally{
				if(reader != null){
					try {
						reader.close();
					} catch (Exception e) {
						L.e(e, "could not close bufferred reader");
					}
				}
			}
						
		}
		
		return result;
	}
	
	/**
	 * The directory is created first so the file can be opened. The UUID is written with no line
	 * break, so getSavedUDID reads it back as one line.
	 */
	private String generateAndStoreUDID(File directory, File storeFile) {
		//generate a new one
		
		//create the directory
		directory.mkdirs();
		
		String result = UUID.randomUUID().toString();
		//write to the file
		PrintWriter outWriter = null;
		try{
			outWriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(storeFile))));
			outWriter.print(result);
			
		}catch(IOException e){
			// When the file cannot be opened, the fixed string is returned in place of the new
			// UUID and the UUID is dropped, so a later call that finds no readable file generates
			// again.
			L.e(e, "could not write udid to file - using a temporary value");
			return "<value_could_not_be_set>";
		} finally{
			if(outWriter != null){
				try {
					outWriter.close();
				} catch (Exception e) {
					L.e(e, "could not outWriter");
				}
			}
		}
		
		return result;
	}

}
