package com.dalrodex.ads;

import com.dalrodex.utils.AppContextHolder;
import com.dalrodex.utils.FileManager;
import com.dalrodex.utils.L;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The ads configuration read from the config URL, one JSON object:
 * {"id": "...", "networks": {"Admob": {"BannersAdUnitId": "...", ...}, ...},
 *  "lists": {"ANDROID": {"*": {"BANNER": ["Admob"], ...}, "US": {...}, "EU": {...}}}}
 * The last good copy is kept in the app's files and serves until a download succeeds.
 */
public class FileAdConfiguration implements AdConfiguration {

    private static final String FILE_NAME = "ads_config.json";
    private static final int TIMEOUT_MS = 5000;

    private final String mUrl;
    private final AdLogic.ConfigChangedListener mListener;

    /* the text in use and what was read from it; replaced together under this object's lock */
    private String mText;
    private String mId;
    private Map<String, Map<String, String>> mProviderIds = new HashMap<String, Map<String, String>>();
    private Map<AdConfigurationParameters, List<String>> mAdConfigurationMap = new HashMap<AdConfigurationParameters, List<String>>();

    public FileAdConfiguration(String url, AdLogic.ConfigChangedListener listener) {
        mUrl = url;
        mListener = listener;

        String saved = FileManager.readInternalFile(AppContextHolder.getContext(), FILE_NAME);
        if (saved != null && use(saved)) {
            // the next syncConfiguration (on resume) reads the URL again
            return;
        }

        // First run: the adapters are created from the network ids right after this, so the
        // download is waited for. It runs on its own thread, since the caller is the main thread.
        final String[] downloaded = new String[1];
        Thread download = new Thread(new Runnable() {
            @Override
            public void run() {
                downloaded[0] = download();
            }
        });
        download.start();
        try {
            download.join(2 * TIMEOUT_MS);
        } catch (InterruptedException e) {
            L.e(e, "Ads config download interrupted");
        }
        // a download that comes later is dropped here; the next syncConfiguration reads it again
        if (downloaded[0] != null && use(downloaded[0])) {
            FileManager.writeInternalFile(AppContextHolder.getContext(), FILE_NAME, downloaded[0]);
        }
    }

    public synchronized String getId() {
        return mId;
    }

    public synchronized Map<AdConfigurationParameters, List<String>> getAdConfigurationMap() {
        return mAdConfigurationMap;
    }

    public synchronized String getProviderId(String network, String key) {
        Map<String, String> ids = mProviderIds.get(network);
        return ids == null ? null : ids.get(key);
    }

    /**
     * Reads the URL again on a thread of its own; a configuration that differs from the one in
     * use is kept and the listener told.
     */
    public void syncConfiguration() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String text = download();
                boolean changed;
                synchronized (FileAdConfiguration.this) {
                    changed = text != null && !text.equals(mText) && use(text);
                }
                if (changed) {
                    FileManager.writeInternalFile(AppContextHolder.getContext(), FILE_NAME, text);
                    mListener.onConfigChanged();
                }
            }
        }).start();
    }

    /**
     * @return the body read from the URL, or null when it can't be read
     */
    private String download() {
        InputStream in = null;
        try {
            URLConnection connection = new URL(mUrl).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            L.w("Ads config not read from %s: %s", mUrl, e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing more to read
                }
            }
        }
    }

    /**
     * Parses the text and, when it is a valid configuration, puts it in use.
     */
    private synchronized boolean use(String text) {
        try {
            JSONObject config = new JSONObject(text);

            Map<String, Map<String, String>> providerIds = new HashMap<String, Map<String, String>>();
            JSONObject networks = config.optJSONObject("networks");
            if (networks != null) {
                for (Iterator<String> n = networks.keys(); n.hasNext(); ) {
                    String network = n.next();
                    JSONObject ids = networks.getJSONObject(network);
                    Map<String, String> values = new HashMap<String, String>();
                    for (Iterator<String> k = ids.keys(); k.hasNext(); ) {
                        String key = k.next();
                        values.put(key, ids.getString(key));
                    }
                    providerIds.put(network, values);
                }
            }

            Map<AdConfigurationParameters, List<String>> map = new HashMap<AdConfigurationParameters, List<String>>();
            JSONObject lists = config.optJSONObject("lists");
            if (lists != null) {
                for (Iterator<String> o = lists.keys(); o.hasNext(); ) {
                    String os = o.next();
                    JSONObject locations = lists.getJSONObject(os);
                    for (Iterator<String> l = locations.keys(); l.hasNext(); ) {
                        String location = l.next();
                        JSONObject types = locations.getJSONObject(location);
                        for (Iterator<String> t = types.keys(); t.hasNext(); ) {
                            String type = t.next();
                            JSONArray ids = types.getJSONArray(type);
                            List<String> providers = new ArrayList<String>();
                            for (int i = 0; i < ids.length(); i++) {
                                providers.add(ids.getString(i));
                            }
                            map.put(new AdConfigurationParameters(location, os, type), providers);
                        }
                    }
                }
            }

            mText = text;
            mId = config.optString("id", null);
            mProviderIds = providerIds;
            mAdConfigurationMap = map;
            return true;
        } catch (JSONException e) {
            L.e(e, "Ads config is not valid");
            return false;
        }
    }
}
