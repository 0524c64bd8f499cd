/*
 * Starts the game against the stub server, then sends game reports, a wallet operation, a flow, a
 * custom variable and Facebook tracking calls through Report and FacebookUtils. Each one is read
 * back from the remote log files as the last event of its name, with its attributes checked. The
 * Launch and Resume events from start-up and the Pause event from pausing are checked as well.
 */
package com.dalrodex.api.report;

import static com.dalrodex.api.report.RemoteLogEvents.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dalrodex.facebook.FacebookUtils;
import com.dalrodex.report.utils.WalletOperation;
import com.dalrodex.report.utils.WalletResult;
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
import java.util.HashMap;
import java.util.Map;

import dalrodex.stubserver.StandInServer;

/**
 * J10, J11 and the launch reports of J1/J2: from the started game, the reports go through the
 * native reporter to the remote log.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportFromGameTest {

    @Test
    public void reportsOfTheGameReachTheRemoteLog() throws Exception {
        File posts = Files.createTempDirectory("posts").toFile();
        StandInServer server = new StandInServer(StandInServer.PORT, new File("stubs/server/www"), posts);
        server.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            ActivityController<UnityPlayerNativeActivity> game = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
            shadowOf(Looper.getMainLooper()).idle();

            // The Launch event comes from start-up, and its referrer starts with "SD=".
            JSONObject launch = last(app, "Launch");
            assertEquals("barcaDash-reporter", launch.getString("reporterId"));
            assertTrue(launch.getString("referrer").startsWith("SD="));
            // last throws an AssertionError when no event of that name exists, so the call alone
            // checks that Resume was logged.
            last(app, "Resume");

            Report.reportEvent("menu_opened");
            Map<String, String> attrs = new HashMap<>();
            // The quotes and newline check that the value comes back unchanged through the log's
            // JSON.
            attrs.put("item", "sword \"gold\"\n2");
            Report.reportEvent("item_bought", attrs);
            Map<String, Double> data = new HashMap<>();
            data.put("score", 1250.5);
            Report.reportLevelCompleted("level_3", data);
            // In the logged event the operation and result are numbers, with Restore and Cancelled
            // each logged as 2.
            Report.reportWalletOperation(WalletOperation.Restore, "gem_pack", "Gems", 0.99, "1", "order-7",
                    "info", "wallet", "{}", WalletResult.Cancelled, "user left");
            FlowInstance flow = Report.startNewFlow("tutorial");
            Report.setCustomVariable("team", "blue");
            assertEquals("blue", Report.getCustomVariable("team"));

            // No explicit login was set, so this login is logged with silent=true.
            FacebookUtils.trackLoginFinished(FacebookUtils.OperationResult.Success, "fb-user-1");
            FacebookUtils.trackShareFinished(false, true);
            FacebookUtils.trackSubmitScore(true, 4200);

            assertEquals("barcaDash-reporter", last(app, "menu_opened").getString("reporterId"));
            assertEquals("sword \"gold\"\n2", last(app, "item_bought").getJSONObject("attributes").getString("item"));
            JSONObject level = last(app, "LevelCompleted");
            assertEquals("level_3", level.getString("level"));
            assertEquals(1250.5, level.getJSONObject("data").getDouble("score"), 0);
            JSONObject wallet = last(app, "WalletOperation");
            assertEquals(2, wallet.getInt("operation"));
            assertEquals("order-7", wallet.getString("orderId"));
            assertEquals(0.99, wallet.getDouble("itemPrice"), 0);
            assertEquals(2, wallet.getInt("result"));
            JSONObject started = last(app, "FlowStarted");
            assertEquals("tutorial", started.getString("flow"));
            assertEquals(flow.getId(), started.getString("flowId"));
            assertEquals("blue", last(app, "CustomVariable").getString("value"));

            JSONObject login = last(app, "SocialLogin");
            assertEquals("Facebook", login.getString("network"));
            assertEquals("fb-user-1", login.getString("userId"));
            assertTrue(login.getBoolean("silent"));
            assertTrue(last(app, "SocialShare").getBoolean("withDialog"));
            assertEquals(4200, last(app, "SocialSubmitScore").getLong("score"));

            game.pause();
            // Pausing the game must log a Pause event.
            last(app, "Pause");
        } finally {
            server.stop();
        }
    }
}
