/*
 * Lowers DalrodexConfig's cp_init_timeout setting through reflection, then starts the game against
 * the stub server. The test checks that the opt-in dialog titled "Stay in the game" is not stacked
 * while shown, is asked again on resume after a cancel, and is not asked again once answered. It
 * then waits for the catalog file, shows the catalog, and checks that picking an entry opens its
 * market link.
 */
package com.dalrodex.api.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.dalrodex.playscapeapp.DalrodexConfig;
import com.unity3d.player.UnityPlayerNativeActivity;

import dalrodex.stubserver.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

/* J17: from the started game, the opt-in question on resume until answered, the catalog fetched and shown. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeGameStartTest {

    @Test
    public void optInAndCatalogFromTheStartedGame() throws Exception {
        // The setting is changed in the singleton's own private Properties before the game is
        // built.
        Field field = DalrodexConfig.class.getDeclaredField("mSettings");
        field.setAccessible(true);
        ((Properties) field.get(DalrodexConfig.getInstance())).setProperty("cp_init_timeout", "1");
        StandInServer server = new StandInServer(StandInServer.PORT, new File("stubs/server/www"),
                Files.createTempDirectory("posts").toFile());
        server.start();
        try {
            ActivityController<UnityPlayerNativeActivity> game = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog optIn = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(optIn.isShowing());
            game.pause().resume();
            // getShownDialogs keeps every dialog ever shown, dismissed ones too, so the counts add
            // up: 1 here, then 2 after the dialog is asked again.
            assertEquals("no second dialog while one is up", 1, optInDialogs());
            optIn.cancel();
            game.pause().resume();
            assertEquals("not answered: asked again", 2, optInDialogs());
            // Answers the second dialog with its positive button; idling then runs the work the
            // answer queued.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            game.pause().resume();
            assertEquals("answered: not asked again", 2, optInDialogs());

            File catalog = new File(game.get().getFilesDir(), "exchange_catalog.json");
            // Polls for up to 100 × 100 ms = 10 s for the fetched catalog in the app's files
            // directory.
            for (int i = 0; i < 100 && !catalog.exists(); i++) {
                Thread.sleep(100);
            }
            ExchangeManager.getInstance().showCatalog();
            ShadowAlertDialog shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
            assertEquals("[Sky Hopper, Pirate Puzzle Bay, Turbo Kart Street]", Arrays.toString(shown.getItems()));
            // Index 1 is Pirate Puzzle Bay, whose market link the started intent must carry.
            shown.clickOnItem(1);
            Intent open = shadowOf(game.get()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            assertEquals("market://details?id=com.example.piratepuzzle", open.getDataString());
        } finally {
            server.stop();
        }
    }

    /**
     * Matches by title, so other alert dialogs are not counted.
     */
    private static int optInDialogs() {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && "Stay in the game".equals(shadowOf((AlertDialog) dialog).getTitle().toString())) {
                count++;
            }
        }
        return count;
    }
}
