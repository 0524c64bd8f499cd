/*
 * Starts the game activity with a StandInServer running and adds one event through RemoteLogger.
 * It then checks that every line of the active log log.txt is a JSON object with all FIELDS, OS
 * "Android" and the manifest's reporter id in PK. Pausing must produce shippableLog.txt and start
 * the logger service. The test runs LoggerService itself from that intent, waits for the file to
 * disappear, and requires a single POST to /log that contains every line read before the pause.
 */
package norrolio.common.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.norrolio.logger.RemoteLogger;
import com.unity3d.player.UnityPlayerNativeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import dalrodex.stubserver.StandInServer;

/* J14 from the started game: entries go to the active log, a pause ships them to the log server */
@RunWith(RobolectricTestRunner.class)
public class RemoteLoggerGameTest {

    /**
     * These are the fourteen keys that every entry must carry, the game's own event included.
     */
    static final String[] FIELDS = {"OS", "MS", "LL", "TS", "CI", "PM", "AV", "AVC", "PK", "OV", "AI", "CV", "LA", "AD"};

    @Test
    public void gameEntriesAreJsonLinesAndAPauseShipsThemToTheLogServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer server = new StandInServer(StandInServer.PORT, new File("stubs/server/www"),
                Files.createTempDirectory("posts").toFile());
        server.start();
        try {
            // setup() runs the activity up to visible, and idling the main looper then runs work
            // posted by startup before the test logs its own event.
            ActivityController<UnityPlayerNativeActivity> game = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
            shadowOf(Looper.getMainLooper()).idle();
            // The attributes are passed as JSON text and come back under EVENT_ATTRS as the same
            // string, not as a nested object.
            RemoteLogger.logEvent("level_complete", "{\"level\":3}");

            File activeLog = new File(app.getFilesDir(), "log.txt");
            // Read before the pause moves these entries out, because the same lines are later
            // looked for in the uploaded body.
            List<String> lines = Files.readAllLines(activeLog.toPath());
            assertFalse(lines.isEmpty());
            for (String line : lines) {
                JSONObject entry = new JSONObject(line);
                for (String field : FIELDS) {
                    assertTrue(field + " in " + line, entry.has(field));
                }
                assertEquals("Android", entry.getString("OS"));
                assertEquals("barcaDash-reporter", entry.getString("PK"));
            }
            // Entries are appended in order, so the last line is the event just logged.
            JSONObject last = new JSONObject(lines.get(lines.size() - 1));
            assertEquals("level_complete", last.getString("MS"));
            assertEquals("INFO", last.getString("LL"));
            assertEquals("{\"level\":3}", last.getString("EVENT_ATTRS"));

            game.pause();
            shadowOf(Looper.getMainLooper()).idle();
            File shippable = new File(app.getFilesDir(), "shippableLog.txt");
            assertTrue(shippable.exists());

            // the host's part: run the logger service that the dump started
            Intent intent;
            // Other started services are skipped until the logger action turns up; if it never
            // does, the loop ends with null and the next assertion fails.
            while ((intent = shadowOf(app).getNextStartedService()) != null
                    && !"com.norrolio.gameconsole.logger.START_LOGGER_SERVICE".equals(intent.getAction())) {
            }
            assertNotNull(intent);
            // Robolectric does not run started services by itself, so the test creates the service
            // from the intent and calls startCommand with flags 0 and start id 1.
            Robolectric.buildService(LoggerService.class, intent).create().startCommand(0, 1);
            // The upload completes asynchronously, so the test polls for up to 100 × 100 ms, which
            // is 10 s, for the file to be deleted.
            for (int i = 0; i < 100 && shippable.exists(); i++) {
                Thread.sleep(100);
            }
            assertFalse("uploaded and deleted", shippable.exists());

            List<String> bodies = server.postedBodies("/log");
            // Exactly one POST means the whole shippable log went out in one body.
            assertEquals(1, bodies.size());
            for (String line : lines) {
                // Each line followed by a newline shows the body is made of newline-terminated log
                // lines.
                assertTrue(bodies.get(0).contains(line + "\n"));
            }
        } finally {
            server.stop();
        }
    }
}
