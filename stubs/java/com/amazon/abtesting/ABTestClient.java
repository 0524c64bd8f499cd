/* Stand-in for Amazon's A/B testing service (an outside service that can't be had here): only the members
 * AmazonABTestingManager calls. It serves the variations listed in its data file stubs/data/amazon_ab_variations.json
 * (read relative to the working directory, the project root), picking one for each experiment from the device's id. */
package com.amazon.abtesting;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ABTestClient {

    private static final String TAG = "AmazonABTesting";

    private static final File DATA_FILE = new File("stubs/data/amazon_ab_variations.json");

    private final String mDeviceId;

    public ABTestClient(Context context) {
        mDeviceId = String.valueOf(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    /**
     * Blocking fetch of the variations of the given experiments for this device. Experiments the
     * service does not know are left out of the result.
     */
    public Map<String, Variation> getVariations(Collection<String> experimentNames) throws IOException {
        JSONObject all;
        try {
            all = new JSONObject(new String(Files.readAllBytes(DATA_FILE.toPath()), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("bad A/B data file " + DATA_FILE, e);
        }
        Map<String, Variation> result = new LinkedHashMap<String, Variation>();
        for (String experiment : experimentNames) {
            JSONArray variations = all.optJSONArray(experiment);
            if (variations == null || variations.length() == 0) {
                Log.w(TAG, "unknown experiment " + experiment);
                continue;
            }
            /* String.hashCode is fixed by the language, so a device always gets the same variation */
            int index = Math.floorMod((mDeviceId + ":" + experiment).hashCode(), variations.length());
            JSONObject chosen = variations.optJSONObject(index);
            Map<String, String> data = new HashMap<String, String>();
            JSONObject values = chosen.optJSONObject("data");
            if (values != null) {
                for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    data.put(key, values.optString(key));
                }
            }
            Variation variation = new Variation(chosen.optString("variation"), data);
            Log.i(TAG, "served variation " + variation.getName() + " of experiment " + experiment + " to device " + mDeviceId);
            result.put(experiment, variation);
        }
        return result;
    }

    public static class Variation {
        private final String mName;
        private final Map<String, String> mData;

        Variation(String name, Map<String, String> data) {
            mName = name;
            mData = data;
        }

        public String getName() {
            return mName;
        }

        public Map<String, String> getData() {
            return mData;
        }
    }
}
