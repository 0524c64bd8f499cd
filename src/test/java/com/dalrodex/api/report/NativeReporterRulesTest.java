/*
 * Exercises the native reporter through Report, FacebookUtils and private DalrodexStartup methods
 * reached by reflection. Custom variables are checked to persist per private files path, and flow
 * ids to differ. Social login and logout events are read back from the remote log files with
 * RemoteLogEvents. The start-up code must complete even when the Facebook attribution provider
 * throws SecurityException.
 */
package com.dalrodex.api.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.dalrodex.facebook.FacebookUtils;
import com.dalrodex.playscapeapp.DalrodexStartup;
import com.norrolio.logger.RemoteLogger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;

/**
 * Rules of the native reporter: where custom variables are kept, flow ids, and the social network
 * of the social reports.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeReporterRulesTest {

    @Test
    public void customVariablesAreReadBackFromTheFileUnderThePrivatePath() throws Exception {
        String first = Files.createTempDirectory("first").toString();
        String second = Files.createTempDirectory("second").toString();

        setPrivateFilesPath(first);
        // A new temp directory holds no variables yet.
        assertNull(Report.getCustomVariable("lives"));
        Report.setCustomVariable("lives", "3");
        Report.setCustomVariable("motto", "one\ntwo 2 2\n");
        // Overwriting keeps the last value. The second value's newlines and spaces must survive
        // the round trip through the file.
        Report.setCustomVariable("lives", "4");

        // another path (a fresh install) holds nothing; back on the first path the values are
        // read back from its file, as after a restart
        setPrivateFilesPath(second);
        assertNull(Report.getCustomVariable("lives"));
        setPrivateFilesPath(first);
        assertEquals("4", Report.getCustomVariable("lives"));
        assertEquals("one\ntwo 2 2\n", Report.getCustomVariable("motto"));
    }

    @Test
    public void flowIdsDiffer() {
        // Two flows with the same name still get different ids.
        assertNotEquals(Report.startNewFlow("shop").getId(), Report.startNewFlow("shop").getId());
    }

    @Test
    public void socialReportsCarryTheNetworkOnlyWhileTrackingAndExplicitLoginAppliesOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Writes its log files under the app's files directory, where RemoteLogEvents reads them;
        // 1 << 20 is 1048576.
        RemoteLogger.init(app, "http://localhost:18765/log", "game_log", "1.0", "barcaDash-reporter",
                1 << 20, -1, 1 << 20, 4096);

        // The explicit flag affects only the next login: the first of the two logins is logged
        // with silent=false, the second with silent=true.
        FacebookUtils.setExplicitLogin();
        FacebookUtils.trackLoginFinished(FacebookUtils.OperationResult.Success, "u1");
        FacebookUtils.trackLoginFinished(FacebookUtils.OperationResult.Success, "u1");
        // a report outside the tracking calls has no network set
        FacebookUtils.logSocialLogout();

        // Oldest first, so index 0 is the first login.
        List<JSONObject> logins = RemoteLogEvents.named(app, "SocialLogin");
        assertEquals(2, logins.size());
        assertFalse(logins.get(0).getBoolean("silent"));
        assertTrue(logins.get(1).getBoolean("silent"));
        assertEquals("Facebook", logins.get(1).getString("network"));
        assertTrue(RemoteLogEvents.last(app, "SocialLogout").isNull("network"));
    }

    @Test
    public void startUpGoesOnWhenTheAttributionProviderDeniesAccess() throws Exception {
        // Any query on this authority throws SecurityException.
        ShadowContentResolver.registerProviderInternal("com.facebook.katana.provider.AttributionIdProvider", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                throw new SecurityException("attribution id is not shared");
            }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String selection, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        Method initJni = DalrodexStartup.class.getDeclaredMethod("initJni", Application.class);
        initJni.setAccessible(true);
        // There is no assertion: the test fails only if initJni throws, which invoke would rethrow
        // as InvocationTargetException.
        initJni.invoke(DalrodexStartup.getInstance(), RuntimeEnvironment.getApplication());
    }

    private static void setPrivateFilesPath(String path) throws Exception {
        // The method is private, so it is reached by reflection; switching paths stands in for
        // another install or a restart.
        Method set = DalrodexStartup.class.getDeclaredMethod("setPrivateFilesPath", String.class);
        set.setAccessible(true);
        set.invoke(DalrodexStartup.getInstance(), path);
    }
}
