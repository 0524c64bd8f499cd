/*
 * Gives each test a new AndroidRemoteLogger set up with small limits, then checks the rules the
 * logger enforces. An over-long entry is cut to ENTRY_LIMIT bytes. Once enough entries build up,
 * the active log is dumped to shippableLog.txt and the logger service is started. While that dump
 * waits, the active log grows only up to FILE_LIMIT. With no network, shipping is deferred to an
 * alarm, and firing the alarm after reconnecting uploads the dump. The last test checks that an
 * install-referrer broadcast becomes the logger's referrer.
 */
package norrolio.common.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.dalrodex.utils.L;
import com.norrolio.logger.RemoteLogger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import dalrodex.stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RemoteLoggerRulesTest {

    /**
     * The action of the intent that starts the logger service after a dump.
     */
    static final String SERVICE_ACTION = "com.norrolio.gameconsole.logger.START_LOGGER_SERVICE";
    /**
     * Sizes in bytes, passed to init; an over-long entry is expected to come out at exactly
     * ENTRY_LIMIT bytes once encoded as UTF-8.
     */
    static final int DUMP_SIZE = 2000, FILE_LIMIT = 4000, ENTRY_LIMIT = 600;

    Application app;
    File activeLog, shippable;

    @Before
    public void freshLogger() throws Exception {
        // one logger per test: each test has its own application and files
        Field instance = AndroidRemoteLogger.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, new AndroidRemoteLogger());
        app = RuntimeEnvironment.getApplication();
        // The upload URL points at the port the StandInServer listens on, so the deferred test's
        // upload reaches it.
        RemoteLogger.init(app, "http://localhost:" + StandInServer.PORT + "/log", "campaign", "1.0", "key",
                DUMP_SIZE, -1, FILE_LIMIT, ENTRY_LIMIT);
        activeLog = new File(app.getFilesDir(), "log.txt");
        shippable = new File(app.getFilesDir(), "shippableLog.txt");
    }

    @Test
    public void entriesAreCutDumpedPastTheThresholdAndBoundedByTheFileLimit() throws Exception {
        // new char[3000] is all '\0', and replacing them gives a 3000-character name, far beyond
        // the 600-byte entry limit.
        RemoteLogger.logEvent(new String(new char[3000]).replace('\0', 'x'), null);
        List<String> lines = Files.readAllLines(activeLog.toPath());
        assertEquals(1, lines.size());
        assertEquals(ENTRY_LIMIT, lines.get(0).getBytes(StandardCharsets.UTF_8).length);

        // Capped at 50 events so that a logger which never dumps ends the loop rather than
        // hanging, and the assertions below then fail.
        for (int i = 0; i < 50 && !shippable.exists(); i++) {
            RemoteLogger.logEvent("event" + i, "{\"n\":" + i + "}");
        }
        // The dump holds at least the threshold, and the active log is emptied by it.
        assertTrue(shippable.length() >= DUMP_SIZE);
        assertEquals(0, activeLog.length());
        // The dump starts the logger service, naming the file to upload in its extra.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(SERVICE_ACTION, service.getAction());
        assertEquals("shippableLog.txt", service.getStringExtra("shippable.log.filename"));

        // while the shippable log is not uploaded the active log grows up to the file limit only
        long shipped = shippable.length();
        // 50 more entries push the active log past DUMP_SIZE, yet no second dump happens while the
        // first is still there, and the log stays within FILE_LIMIT.
        for (int i = 0; i < 50; i++) {
            RemoteLogger.logEvent("more" + i, null);
        }
        assertTrue(activeLog.length() > DUMP_SIZE);
        assertTrue(activeLog.length() <= FILE_LIMIT);
        assertEquals(shipped, shippable.length());
    }

    @Test
    public void withoutConnectionTheDumpIsDeferredAndGoesOutWhenTheAlarmFires() throws Exception {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // A null active network stands for no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        RemoteLogger.logEvent("offline_event", "{\"a\":1}");
        // dumpNow writes the shippable file even though it is below the threshold, but without a
        // connection no service is started.
        RemoteLogger.dumpNow();
        assertTrue(shippable.exists());
        assertNull(shadowOf(app).getNextStartedService());

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // Instead of the service, an alarm is scheduled whose intent action asks for shipping from
        // the deferred state.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals("com.norrolio.gameconsole.alarm.START_LOG_SHIPPING_FROM_DEFERRED",
                shadowOf(alarm.operation).getSavedIntent().getAction());

        // Connected Wi-Fi is set before the alarm fires, so the deferred shipping finds a network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        StandInServer server = new StandInServer(StandInServer.PORT, new File("stubs/server/www"),
                Files.createTempDirectory("posts").toFile());
        server.start();
        try {
            // Firing sends the alarm's PendingIntent, and idling the main looper lets the receiver
            // handle it and start the service.
            alarms.fireAlarm(alarm);
            shadowOf(Looper.getMainLooper()).idle();
            Intent service = shadowOf(app).getNextStartedService();
            assertEquals(SERVICE_ACTION, service.getAction());
            Robolectric.buildService(LoggerService.class, service).create().startCommand(0, 1);
            for (int i = 0; i < 100 && shippable.exists(); i++) {
                Thread.sleep(100);
            }
            assertFalse(shippable.exists());
            List<String> bodies = server.postedBodies("/log");
            assertEquals(1, bodies.size());
            // The trimmed body parses as a single JSON object, so the upload held exactly the one
            // offline entry.
            assertEquals("offline_event", new JSONObject(bodies.get(0).trim()).getString("MS"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void theBroadcastInstallReferrerIsTheReferrer() {
        L.enable("Dalrodex");
        // The broadcast reaches receivers registered for this action once the main looper is
        // idled.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=store&utm_campaign=spring"));
        shadowOf(Looper.getMainLooper()).idle();
        // The referrer extra is stored exactly as it was sent.
        assertEquals("utm_source=store&utm_campaign=spring", RemoteLogger.getReferrer());
        boolean passedOn = false;
        // The |= makes the test pass if any entry under the tag matches, wherever it falls among
        // the logs.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Dalrodex")) {
            passedOn |= item.msg.equals("Google Analytics: install referrer utm_source=store&utm_campaign=spring");
        }
        assertTrue(passedOn);
    }
}
