package com.dalrodex.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.unity3d.player.UnityPlayerNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

import dalrodex.stubserver.StandInServer;

/**
 * The start (README): Android (Robolectric) has created DalrodexApp; the launcher activity then
 * goes through its whole lifecycle with the stand-in server running, and the SDK's log is printed.
 * Not a test: surefire runs it only when named with -Dtest=StartGame.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

    @Test
    public void start() throws Exception {
        // what DalrodexApp.onCreate logged before this method ran, then the rest as it happens
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println(item.tag + ": " + item.msg);
        }
        ShadowLog.stream = System.out;

        File posts = Files.createTempDirectory("posts").toFile();
        StandInServer server = new StandInServer(StandInServer.PORT, new File("stubs/server/www"), posts);
        server.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // the player allows the permissions that the game asks for; the install grants the others
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);

            step("create, start, resume");
            ActivityController<UnityPlayerNativeActivity> game = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
            runHost(app);
            step("pause");
            game.pause();
            runHost(app);
            step("stop");
            game.stop();
            step("destroy");
            game.destroy();
            runHost(app);
            step("stored by the stand-in server: " + posts.list().length + " path(s)");
        } finally {
            server.stop();
        }
    }

    private static void step(String name) {
        System.out.println("==== " + name);
    }

    /* the host's part: runs what the main thread was handed and the services the SDK started */
    private static void runHost(Application app) throws Exception {
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            Class<? extends Service> service = Class.forName(info.serviceInfo.name).asSubclass(Service.class);
            Robolectric.buildService(service, intent).create().startCommand(0, 1);
        }
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
