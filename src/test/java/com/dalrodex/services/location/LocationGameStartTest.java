/*
 * Seeds the stored location with a country and continent, starts the launcher activity, and waits
 * until AdLogic.lastLocation shows the stored country. It then gives the location manager a fresh
 * network fix and gives the LocationServices Geocoder an answer for another country. Next it
 * cycles the activity through pause, stop, restart and resume, and waits for the new country. The
 * new country must also be stored and must be the one used when banner providers are set up again.
 */
package com.dalrodex.services.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Looper;

import com.dalrodex.ads.AdLogic;
import com.dalrodex.services.ServicesProvider;
import com.unity3d.player.UnityPlayerNativeActivity;

import dalrodex.stubserver.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/* J9: the location known at activity start picks the ads configuration's country and continent. */
@RunWith(RobolectricTestRunner.class)
public class LocationGameStartTest {

    @Test
    public void storedLocationThenFixInAnotherCountry() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Coarse location permission plus an enabled network provider are what allow a fix to be
        // read later.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager locationManager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locationManager.setLocationEnabled(true);
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The same LocationServices instance the SDK uses, so the saved location and the Geocoder
        // field are the ones the activity sees.
        LocationServices services = ServicesProvider.instance.getLocationServices();
        // stored by an earlier run; there is no fix yet
        services.saveLocationToPersistentStorage(new Location("DE", "EU"));

        StandInServer server = new StandInServer(StandInServer.PORT, new File("stubs/server/www"),
                Files.createTempDirectory("posts").toFile());
        server.start();
        try {
            ActivityController<UnityPlayerNativeActivity> game = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
            // With no fix yet, only the stored DE/EU location can produce this country.
            awaitCountry("DE");
            assertEquals("EU", AdLogic.lastLocation.getmContinentCode());

            // These coordinates never reach a real geocoder; the country comes only from what
            // geocoderAnswers sets.
            android.location.Location fix = new android.location.Location(LocationManager.NETWORK_PROVIDER);
            fix.setLatitude(40.71);
            fix.setLongitude(-74.01);
            fix.setTime(System.currentTimeMillis());
            locationManager.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
            geocoderAnswers(services, "US");
            // Cleared so the log search below sees only lines from the restart onward.
            ShadowLog.clear();
            // Cycling the activity is what this test relies on to start a new lookup with the fix;
            // awaitCountry then polls for US.
            game.pause().stop().restart().resume();
            awaitCountry("US");
            assertEquals("NA", AdLogic.lastLocation.getmContinentCode());
            // The new country replaced the stored DE one.
            assertEquals("US", services.loadLocationFromPersistentStorage().getmCountryCode());
            // the ads were reset: their lists are now the configuration's lists for the US
            List<String> sdkLog = new ArrayList<String>();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Dalrodex-Log")) {
                sdkLog.add(item.msg);
            }
            // The line right after the banner setup line must report loading by country, so the
            // provider lists were chosen for US and NA.
            int banners = sdkLog.indexOf("Initializing providers for - Type: BANNER , OS: ANDROID Country: US, Continent: NA");
            assertEquals("Loading providers based on country.", sdkLog.get(banners + 1));
        } finally {
            server.stop();
        }
    }

    /* the one Geocoder that LocationServices made when it connected */
    private static void geocoderAnswers(LocationServices services, String countryCode) throws Exception {
        // mGeocoder is private; the test reaches the Geocoder that LocationServices already holds
        // because the shadow's answer is set per instance.
        Field field = LocationServices.class.getDeclaredField("mGeocoder");
        field.setAccessible(true);
        Address address = new Address(Locale.US);
        address.setCountryCode(countryCode);
        // Every later getFromLocation on that Geocoder returns this one address, whatever the
        // coordinates.
        shadowOf((Geocoder) field.get(services)).setFromLocation(Collections.singletonList(address));
    }

    /* the country is looked up on a thread of its own, which posts the answer to the main thread */
    private static void awaitCountry(String countryCode) throws InterruptedException {
        // Polls up to 500 times, 20 ms apart, about 10 seconds in all, idling the main looper each
        // turn so the posted answer can run; it stops early once the country matches.
        for (int i = 0; i < 500 && (AdLogic.lastLocation == null || !countryCode.equals(AdLogic.lastLocation.getmCountryCode())); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Reports the last country seen, or null if none arrived, once the wait runs out.
        assertEquals(countryCode, AdLogic.lastLocation == null ? null : AdLogic.lastLocation.getmCountryCode());
    }
}
