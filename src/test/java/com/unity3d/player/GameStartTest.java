/*
 * Drives UnityPlayerNativeActivity through create, start, resume, input, pause, stop and destroy
 * while a StandInServer runs, and checks each step by the lines it leaves in the Robolectric log.
 * assertLogged keeps mSeenLogs as a cursor into ShadowLog, so each check sees only lines written
 * since the previous check, and the checks must follow the steps that produce them. The test also
 * reads log.txt to find the reporter id attached to the launch entry. After destroy it builds a
 * second activity to show that the launch is reported again but startup does not run a second
 * time.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.dalrodex.playscapeapp.DalrodexStartup;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import dalrodex.stubserver.StandInServer;

/* J1-J3: the game starts once, its lifecycle reaches the SDK and its input reaches the Unity player. */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

    /**
     * Startup's finishing line is required after the first create and must be absent after the
     * second, which is how the single start is proven.
     */
    private static final String STARTED = "Dalrodex-Log: dalrodex startup on create finished";

    /**
     * Index into ShadowLog.getLogs() of the first entry not yet checked. It starts at 0 because
     * JUnit 4 builds a new test instance for each test method.
     */
    private int mSeenLogs;

    @Test
    public void gameStartsOnceThenLifecycleAndInputReachTheSdkAndThePlayer() throws Exception {
        // Stopped in the finally block, so the port is released even when an assertion fails part
        // way.
        StandInServer server = new StandInServer(StandInServer.PORT, new File("stubs/server/www"),
                Files.createTempDirectory("posts").toFile());
        server.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Granted before the activity is built, so the grant is in place from the first
            // lifecycle callback; the other dangerous permissions stay denied.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);

            // J1: the SDK starts (debug mode from the settings); the player is the content; the launch
            // goes to the native reporter with the manifest's reporter id
            ActivityController<UnityPlayerNativeActivity> game = Robolectric.buildActivity(UnityPlayerNativeActivity.class).create();
            // create() alone must produce both the startup line and the reported launch.
            assertLogged(STARTED, "RemoteLogger_com.example.barcaDash: Launch");
            // The Unity player must be the first child of the content view.
            assertTrue(((ViewGroup) game.get().findViewById(android.R.id.content)).getChildAt(0) instanceof UnityPlayer);
            assertTrue(DalrodexStartup.getInstance().isDalrodexInitialized());
            // Stays null if no entry is a Launch, and the assertEquals below then fails.
            String reporterId = null;
            // Each line of log.txt is parsed as its own JSON object; if several entries are
            // Launch, the last one decides the id.
            for (String line : Files.readAllLines(new File(app.getFilesDir(), "log.txt").toPath())) {
                JSONObject entry = new JSONObject(line);
                // optString gives a default instead of throwing, so lines without MS are skipped
                // rather than failing the parse.
                if ("Launch".equals(entry.optString("MS"))) {
                    // EVENT_ATTRS holds JSON as text, so it is parsed a second time to reach
                    // reporterId.
                    reporterId = new JSONObject(entry.getString("EVENT_ATTRS")).getString("reporterId");
                }
            }
            assertEquals("barcaDash-reporter", reporterId);

            // J2: each step reaches the SDK's lifecycle and from it the ads lifecycle
            game.start();
            // start() alone must connect location and report the activity start.
            assertLogged("Google Analytics: activity com.unity3d.player.UnityPlayerNativeActivity started", "Location service connected");
            // Resume and visible are run together, and the resume lines from the player, the
            // remote logger, both ad SDKs and the app events logger are checked at once.
            game.resume().visible();
            assertLogged("UnityPlayer: resume", "RemoteLogger_com.example.barcaDash: Resume", "Vungle: resumed",
                    "AdColony: resumed", "AppEventsLogger: activateApp");

            // J3: input and window events reach the player
            UnityPlayerNativeActivity activity = game.get();
            // KEYCODE_BUTTON_A is 96 and ACTION_DOWN is 0, which gives "injectEvent key 96 action
            // 0" below; the up event that follows gives action 1.
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));
            // This constructor makes an ACTION_MULTIPLE (2) event carrying characters and
            // KEYCODE_UNKNOWN (0), hence "key 0 action 2".
            activity.dispatchKeyEvent(new KeyEvent(0, "go", 0, 0));
            // A plain touch at (10, 20), which goes through dispatchTouchEvent.
            activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
            MotionEvent stick = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0.5f, 0, 0);
            // With a joystick source the move event is sent through the generic motion path, which
            // is separate from touch.
            stick.setSource(InputDevice.SOURCE_JOYSTICK);
            activity.dispatchGenericMotionEvent(stick);
            game.windowFocusChanged(false);
            // Copying the current configuration means only the orientation differs;
            // ORIENTATION_LANDSCAPE is 2, hence "orientation 2".
            Configuration landscape = new Configuration(activity.getResources().getConfiguration());
            landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
            game.configurationChange(landscape);
            // Each expected line is a substring match anywhere in the new log, so their order
            // within this one check is not verified.
            assertLogged("injectEvent key 96 action 0", "injectEvent key 96 action 1", "injectEvent key 0 action 2",
                    "injectEvent motion ACTION_DOWN", "injectEvent motion ACTION_MOVE",
                    "windowFocusChanged false", "configurationChanged orientation 2");

            // Besides pausing the player and the ad SDKs, the pause must hand the shippable log to
            // the logger service.
            game.pause();
            assertLogged("UnityPlayer: pause", "RemoteLogger_com.example.barcaDash: Pause", "Vungle: paused",
                    "AdColony: paused", "AppEventsLogger: deactivateApp", "Shippable log sent to the logger service");
            game.stop();
            assertLogged("Google Analytics: activity com.unity3d.player.UnityPlayerNativeActivity stopped", "Location service disconnected");
            // Destroy must quit the player and stop Adience.
            game.destroy();
            assertLogged("UnityPlayer: quit", "Adience: appStopped");

            // J1: a new launcher activity gets its launch reported, but the SDK does not start again
            game = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
            // The returned text must hold the new launch but not the startup line, so a second
            // launcher activity reuses the started SDK.
            assertFalse(assertLogged("RemoteLogger_com.example.barcaDash: Launch").contains(STARTED));
            assertTrue(((ViewGroup) game.get().findViewById(android.R.id.content)).getChildAt(0) instanceof UnityPlayer);
            // Runs tasks queued on the main looper while the server is still up.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            server.stop();
        }
    }

    /* each line must be in the log since the last look ("tag: message" lines), which is returned */
    private String assertLogged(String... lines) {
        // Every entry logged since the cursor is joined as "tag: message" lines.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : logs.subList(mSeenLogs, logs.size())) {
            log.append(item.tag).append(": ").append(item.msg).append('\n');
        }
        // The cursor moves before the checks, so an entry is searched only by the first call that
        // sees it.
        mSeenLogs = logs.size();
        for (String line : lines) {
            // On failure the message shows the whole new log.
            assertTrue("no '" + line + "' in\n" + log, log.toString().contains(line));
        }
        return log.toString();
    }
}
