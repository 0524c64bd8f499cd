/*
 * Starts the launcher activity against a StandInServer and checks that push registration posts
 * exactly one body to /push/register. A second onStartup must not post again. After the server is
 * stopped, push broadcasts are delivered on the main looper and the notification manager is
 * checked. A message id shown once is not shown again after the player clears it, while a new id
 * is. The device id and phone-state permission are set before the activity starts so the
 * registration body can carry them.
 */
package com.dalrodex.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.dalrodex.gcm.services.IPushManager;
import com.dalrodex.gcm.services.IPushMsgRepository;
import com.dalrodex.gcm.services.ServiceProvider;
import com.unity3d.player.UnityPlayerNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import dalrodex.stubserver.StandInServer;

/* J15: the started game registers for push messages once; a message is shown once */
@RunWith(RobolectricTestRunner.class)
public class PushGameStartTest {

    @Test
    public void registersOnceAndShowsEachMessageOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A fixed ANDROID_ID lets the body check below match it exactly.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The server serves files from stubs/server/www and is given a fresh temp folder for
        // posts, so postedBodies sees only what this run posted.
        StandInServer server = new StandInServer(StandInServer.PORT, new File("stubs/server/www"),
                Files.createTempDirectory("posts").toFile());
        server.start();
        try {
            Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
            // Registration runs on a thread named PushRegistration; joining it before counting
            // keeps the post count from depending on timing.
            PushRulesTest.joinRegistration();
            List<String> posts = server.postedBodies("/push/register");
            assertEquals(1, posts.size());
            // The body is JSON text; the registration id must start with gcm-, and device_udid
            // must be 36 characters of hex digits and dashes, the length of a UUID string.
            assertTrue(posts.get(0), posts.get(0).matches(".*\"registration_id\":\"gcm-[^\"]+\".*"));
            assertTrue(posts.get(0), posts.get(0).contains("\"android_id\":\"a1b2c3d4e5f60718\""));
            assertTrue(posts.get(0), posts.get(0).matches(".*\"device_udid\":\"[0-9a-f-]{36}\".*"));

            // a later start does not register again
            ServiceProvider.getInstance(IPushManager.class).onStartup();
            // The second onStartup may start another registration thread; joining it before
            // counting means a late post would still be seen.
            PushRulesTest.joinRegistration();
            assertEquals(1, server.postedBodies("/push/register").size());
        } finally {
            server.stop();
        }

        // Delivery happens after server.stop, so showing a notification must not need the server.
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        deliver(app, "m-1", "Match day");
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        assertEquals("Match day", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentTitle());
        // the player dismisses it; the same message delivered again is not shown again
        nm.cancelAll();
        // The same msg_id "m-1" after cancelAll leaves the list empty, so the repeat is filtered
        // by id, not by what is still on screen.
        deliver(app, "m-1", "Match day");
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        deliver(app, "m-2", "Cup final");
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        assertEquals("Cup final", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentTitle());
        // Showing a message records a display date; the assertion treats Long.MIN_VALUE as never
        // set.
        assertNotEquals(Long.MIN_VALUE, ServiceProvider.getInstance(IPushMsgRepository.class).getLastDisplayedMsgDate());
    }

    private static void deliver(Application app, String msgId, String title) {
        // A GCM receive broadcast with the app's package as category; msg_id is what repeats are
        // matched on.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(app.getPackageName())
                .putExtra("msg_id", msgId).putExtra("title", title).putExtra("message", "Tap to play");
        app.sendBroadcast(intent);
        // sendBroadcast only queues the delivery; idling the main looper runs the receiver before
        // the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
