/*
 * Starts the launcher activity against a StandInServer and hands it two purchase results through
 * startActivityForResult and receiveResult: a completed purchase and a cancelled one. It then
 * reads back what the SDK wrote: the iap_purchase lines in files/log.txt and the messages under
 * the AppEventsLogger and revenue log tags. Pausing the activity before the app events check adds
 * the deactivateApp entry.
 */
package com.dalrodex.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayerNativeActivity;

import dalrodex.stubserver.StandInServer;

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
import java.util.ArrayList;
import java.util.List;

/* J12, J13: a purchase result delivered to the game's activity reaches the remote log, Facebook's app events and Adience. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseGameStartTest {

    @Test
    public void purchaseResultsFromTheStartedGame() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer server = new StandInServer(StandInServer.PORT, new File("stubs/server/www"),
                Files.createTempDirectory("posts").toFile());
        server.start();
        try {
            ActivityController<UnityPlayerNativeActivity> game = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
            // Drains work posted during setup, so the logger lines from the app start are in
            // ShadowLog before the first check.
            shadowOf(Looper.getMainLooper()).idle();
            // Two entries after start: a logger made for the package, then the app activated.
            assertEquals("[newLogger com.example.barcaDash, activateApp com.example.barcaDash]", logged("AppEventsLogger").toString());

            // the game starts Google Play's purchase flow from its activity, which answers twice
            Intent buy = new Intent("com.android.vending.billing.PURCHASE");
            // Request code 1001 is paired with the result below; receiveResult delivers it to
            // onActivityResult for the matching pending request.
            game.get().startActivityForResult(buy, 1001);
            // RESPONSE_CODE 0 with purchase data is the completed case; the price text "7,49 €"
            // later shows up as 7.49 in the revenue log.
            shadowOf(game.get()).receiveResult(buy, Activity.RESULT_OK, purchaseResult(0, "{\"productId\":\"bar_coins_500\","
                    + "\"orderId\":\"GPA.1234\",\"price\":\"7,49 €\",\"price_amount_micros\":\"7490000\",\"price_currency_code\":\"EUR\"}"));
            game.get().startActivityForResult(buy, 1001);
            // RESPONSE_CODE 1 with RESULT_CANCELED and no INAPP_PURCHASE_DATA is logged as
            // cancelled with no purchase object.
            shadowOf(game.get()).receiveResult(buy, Activity.RESULT_CANCELED, purchaseResult(1, null));
            List<String> purchases = new ArrayList<String>();
            // log.txt holds one JSON object per line; MS is the event name, and EVENT_ATTRS is
            // itself JSON text that is parsed a second time.
            for (String line : Files.readAllLines(new File(app.getFilesDir(), "log.txt").toPath())) {
                JSONObject entry = new JSONObject(line);
                if ("iap_purchase".equals(entry.getString("MS"))) {
                    JSONObject attrs = new JSONObject(entry.getString("EVENT_ATTRS"));
                    // optJSONObject gives null when there is no purchase object, and that
                    // concatenates as "null", hence "cancelled null".
                    purchases.add(attrs.getString("status") + " " + attrs.optJSONObject("purchase"));
                }
            }
            assertEquals(2, purchases.size());
            assertTrue(purchases.get(0), purchases.get(0).startsWith("completed {") && purchases.get(0).contains("GPA.1234"));
            assertEquals("cancelled null", purchases.get(1));
            game.pause();

            List<String> facebook = logged("AppEventsLogger");
            // Four entries: the two from start, one purchased event for the completed purchase
            // only, and deactivateApp from pause; the cancelled result adds none.
            assertEquals(4, facebook.size());
            // The value in the middle of the message is not checked here; FacebookWrapperPriceTest
            // covers how it is parsed.
            assertTrue(facebook.get(2), facebook.get(2).startsWith("logEvent purchased ")
                    && facebook.get(2).endsWith(" {content_id=bar_coins_500, content_type=product, currency=EUR, num_items=1}"));
            assertEquals("deactivateApp com.example.barcaDash", facebook.get(3));
            // Only the completed purchase sends revenue: currency EUR, 7.49 parsed from the comma
            // price, and the product id.
            assertEquals("[appStarted com.example.barcaDash, sendRevenueEvent EUR 7.49 bar_coins_500]", logged("Adience").toString());
        } finally {
            server.stop();
        }
    }

    /**
     * Builds the result Intent that the SDK reads: RESPONSE_CODE always, INAPP_PURCHASE_DATA only
     * when given.
     */
    private static Intent purchaseResult(int responseCode, String purchaseData) {
        Intent data = new Intent();
        data.putExtra("RESPONSE_CODE", responseCode);
        if (purchaseData != null) {
            data.putExtra("INAPP_PURCHASE_DATA", purchaseData);
        }
        return data;
    }

    /**
     * Returns one tag's messages in log order, covering everything logged so far in the test.
     */
    private static List<String> logged(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
