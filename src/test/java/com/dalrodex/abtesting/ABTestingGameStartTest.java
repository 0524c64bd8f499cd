package com.dalrodex.abtesting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalrodex.playscapeapp.DalrodexConfig;
import com.example.barcaDash.ButtonColorSubscriber;
import com.unity3d.player.UnityPlayerNativeActivity;

import dalrodex.stubserver.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeMap;

/* J16: the started game's subscribers named in the settings get their experiment's variation; a missing class is skipped. */
@RunWith(RobolectricTestRunner.class)
public class ABTestingGameStartTest {

    @Test
    public void subscriberGetsItsExperimentsVariation() throws Exception {
        // mSettings is private, so reflection is needed to put the experiments list into the
        // config singleton before the activity is built.
        Field field = DalrodexConfig.class.getDeclaredField("mSettings");
        field.setAccessible(true);
        ((Properties) field.get(DalrodexConfig.getInstance())).setProperty("experiments",
                "starting_coins:com.example.barcaDash.NoSuchSubscriber,button_color:com.example.barcaDash.ButtonColorSubscriber");
        StandInServer server = new StandInServer(StandInServer.PORT, new File("stubs/server/www"),
                Files.createTempDirectory("posts").toFile());
        server.start();
        try {
            Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
            // Polls at most 100 times with 100 ms sleeps, about 10 seconds, idling the main looper
            // each time so that work posted to the main thread runs.
            for (int i = 0; i < 100 && ButtonColorSubscriber.sReceived == null; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            // The server is stopped even when the activity setup throws.
            server.stop();
        }
        String received = ButtonColorSubscriber.sReceived;
        assertNotNull("the subscriber got nothing", received);
        JSONArray variations = new JSONObject(new String(Files.readAllBytes(new File("stubs/data/amazon_ab_variations.json").toPath()),
                "UTF-8")).getJSONArray("button_color");
        boolean listed = false;
        for (int i = 0; i < variations.length(); i++) {
            JSONObject variation = variations.getJSONObject(i);
            // A TreeMap sorts the keys, so its toString gives a fixed order such as {a=1, b=2} for
            // the comparison with the received text.
            TreeMap<String, String> data = new TreeMap<String, String>();
            JSONObject values = variation.getJSONObject("data");
            for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                String key = keys.next();
                data.put(key, values.getString(key));
            }
            // The received text must equal one listed variation, formatted as experiment name,
            // variation id, sorted data and then on main.
            listed |= received.equals("button_color " + variation.getString("variation") + " " + data + " on main");
        }
        assertTrue(received, listed);

        String logs = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            logs += item.msg + "\n";
        }
        assertTrue(logs.contains("subscriber com.example.barcaDash.NoSuchSubscriber for experiment starting_coins NOT found"));
        assertFalse("a skipped experiment was asked for", logs.contains("of experiment starting_coins"));
        // Splitting with limit -1 keeps trailing empty parts, so the part count minus one is the
        // number of occurrences: exactly one served variation line.
        assertEquals(1, logs.split("served variation ", -1).length - 1);
    }
}
