/*
 * Finds the user's country and continent without keeping a connection of its own. onStart creates
 * the Geocoder and reports to the listener whether any provider is enabled, and onStop reports a
 * disconnect only after a successful start. retrieveLocation reads the newest last known fix on
 * the calling thread, geocodes it on a new thread and posts the result to the main thread.
 * setListener must come before onStart, and onStart before retrieveLocation, because the listener
 * and the Geocoder are used without null checks. The last location can be saved to and read back
 * from shared preferences.
 */
package com.dalrodex.services.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.dalrodex.utils.AppContextHolder;
import com.dalrodex.utils.L;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * Location through Android's own API: the newest last known fix of the network or GPS provider,
 * its country from the Geocoder, and the continent from the table in
 * assets/country_continent.properties. Connected means that one of those providers is enabled.
 */
public class LocationServices {
    /**
     * Order matters on ties: a fix replaces an earlier one only when strictly newer, so at equal
     * times the network fix wins.
     */
    private static final String[] PROVIDERS = {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER};
    private static final String CONTINENTS_ASSET = "country_continent.properties";
    private static final String PREFS_NAME = "dalrodex_location";
    private static final String PREF_COUNTRY_CODE = "country_code";
    private static final String PREF_CONTINENT_CODE = "continent_code";

    /**
     * Called unconditionally by onStart and by onStop after a connect.
     */
    private LocationServicesListener mListener;
    /**
     * True only from an onStart that found an enabled provider until the next onStop.
     */
    private boolean mConnected;
    /**
     * Created in onStart and used on the lookup thread.
     */
    private Geocoder mGeocoder;
    /**
     * Lazily loaded by getContinents; null until first use.
     */
    private Properties mContinents;

    public void setListener(LocationServicesListener listener) {
        mListener = listener;
    }

    public void onStart() {
        // Kept across starts; only the first onStart creates it.
        if (mGeocoder == null) {
            mGeocoder = new Geocoder(getContext(), Locale.US);
        }
        // Reset on each start, so a provider disabled since the last start now reports failure.
        mConnected = false;
        LocationManager locationManager = getLocationManager();
        for (String provider : PROVIDERS) {
            if (locationManager.isProviderEnabled(provider)) {
                mConnected = true;
            }
        }
        if (mConnected) {
            mListener.onLocationConnected();
        } else {
            mListener.onLocationConnectionFailed();
        }
    }

    public void onStop() {
        // After a failed start nothing is reported, so onLocationDisconnected always follows
        // onLocationConnected.
        if (mConnected) {
            mConnected = false;
            mListener.onLocationDisconnected();
        }
    }

    /**
     * The Geocoder may go to the network, so the country is looked up on a thread of its own. The
     * listener is called on the main thread, with null when there is no fix or no country for it.
     */
    public void retrieveLocation(final LocationListener listener) {
        final android.location.Location fix = getLastKnownFix();
        // Bound to the main looper whatever thread calls retrieveLocation.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Geocoding happens here, off the main thread; null is passed on unchanged.
                final Location location = fix == null ? null : toLocation(fix);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLocationAvailable(location);
                    }
                });
            }
        }, "LocationServices").start();
    }

    public void saveLocationToPersistentStorage(Location location) {
        // Editor.putString with null removes the key, so a null continent loads back as null, and
        // a null country makes the load return null.
        getPreferences().edit()
                .putString(PREF_COUNTRY_CODE, location.getmCountryCode())
                .putString(PREF_CONTINENT_CODE, location.getmContinentCode())
                .apply();
    }

    /**
     * Null until a location has been saved.
     */
    public Location loadLocationFromPersistentStorage() {
        SharedPreferences preferences = getPreferences();
        String countryCode = preferences.getString(PREF_COUNTRY_CODE, null);
        // Example: saved "DE" and "EU" load back as Location("DE", "EU"); if only the continent is
        // present the result is still null.
        return countryCode == null ? null : new Location(countryCode, preferences.getString(PREF_CONTINENT_CODE, null));
    }

    private android.location.Location getLastKnownFix() {
        android.location.Location newest = null;
        for (String provider : PROVIDERS) {
            try {
                android.location.Location fix = getLocationManager().getLastKnownLocation(provider);
                // A provider with no fix leaves the current choice, so the result is null only
                // when both providers give none.
                if (fix != null && (newest == null || fix.getTime() > newest.getTime())) {
                    newest = fix;
                }
            } catch (SecurityException e) {
                // Before Android 12 the GPS provider needs fine location; coarse alone gives network fixes.
                L.d("No access to the %s provider: %s", provider, e.getMessage());
            }
        }
        return newest;
    }

    private Location toLocation(android.location.Location fix) {
        try {
            List<Address> addresses = mGeocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getCountryCode() != null) {
                // Upper-cased to match the table keys: "de" becomes "DE"; a code absent from the
                // table yields a null continent.
                String countryCode = addresses.get(0).getCountryCode().toUpperCase(Locale.US);
                return new Location(countryCode, getContinents().getProperty(countryCode));
            }
        } catch (IOException e) {
            L.w("Geocoder failed: %s", e.getMessage());
        }
        return null;
    }

    /**
     * Read from the assets once, on first use.
     */
    private synchronized Properties getContinents() {
        // A failed read leaves an empty table that is not retried, so every continent is then
        // null.
        if (mContinents == null) {
            mContinents = new Properties();
            try {
                InputStream in = getContext().getAssets().open(CONTINENTS_ASSET);
                try {
                    mContinents.load(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                L.e(e, "Unable to read %s", CONTINENTS_ASSET);
            }
        }
        return mContinents;
    }

    private SharedPreferences getPreferences() {
        return getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private LocationManager getLocationManager() {
        return (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private Context getContext() {
        // Read on each use, so every call, including those on the lookup thread, depends on the
        // holder having a context.
        return AppContextHolder.getContext();
    }
}
