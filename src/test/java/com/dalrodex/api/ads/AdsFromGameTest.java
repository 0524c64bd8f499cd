/*
 * Runs the game against a StandInServer whose web root is a temp copy of the sample configuration,
 * so the test can change it. Ads are driven through the public BannerAd, IntersitialAd and VideoAd
 * classes. The messages sent to Unity are collected from the log and compared in order. The
 * interstitial list is then narrowed on the server, and after a pause/resume only StartApp serves
 * interstitials.
 */
package com.dalrodex.api.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dalrodex.ads.ExternalAdsMethods;
import com.google.android.gms.ads.AdView;
import com.unity3d.player.UnityPlayerNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import dalrodex.stubserver.StandInServer;

/* J4-J8 from the started game with the sample ads configuration: ads shown through the API, their events reach Unity, a config changed on the server is used after the next resume. */
@RunWith(RobolectricTestRunner.class)
public class AdsFromGameTest {

    @Test
    public void theGameShowsAdsAndHearsOfThem() throws Exception {
        File www = Files.createTempDirectory("www").toFile();
        File config = new File(www, "ads/config.json");
        config.getParentFile().mkdirs();
        // Works on a copy, so the later rewrite never touches the shared stub file.
        Files.copy(new File("stubs/server/www/ads/config.json").toPath(), config.toPath());
        StandInServer server = new StandInServer(StandInServer.PORT, www, Files.createTempDirectory("posts").toFile());
        server.start();
        try {
            ActivityController<UnityPlayerNativeActivity> game = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
            idle();
            AdView banner = find((ViewGroup) game.get().findViewById(android.R.id.content));
            BannerAd.getInstance().displayBannerAd(BannerAlignment.BottomLeft, "menu");
            assertEquals(View.VISIBLE, banner.getVisibility());
            // BottomLeft is applied as the gravity of the banner's RelativeLayout parent.
            assertEquals(Gravity.BOTTOM | Gravity.LEFT, ((RelativeLayout) banner.getParent()).getGravity());
            BannerAd.getInstance().hideBannerAd();
            assertEquals(View.GONE, banner.getVisibility());

            // no location: the "*" lists, whose first interstitial is AdMob's (NonOverlay)
            IntersitialAd.getInstance().displayInterstitialAd("level");
            idle();
            VideoAd.displayVideoAd(VideoKind.NonIncentivised, "level");
            idle();
            VideoAd.displayVideoAd(VideoKind.Incentivised, "level");
            idle();
            // While ads are disabled, the interstitial ends at once as Failed:Both, which appears
            // last in the sent list.
            ExternalAdsMethods.disableAds();
            IntersitialAd.getInstance().displayInterstitialAd("level");
            ExternalAdsMethods.enableAds();
            List<String> sent = new ArrayList<String>();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
                if (item.msg.startsWith("UnitySendMessage DalrodexManager.")) {
                    // 33 is the length of "UnitySendMessage DalrodexManager.", so only the
                    // "method(args)" part is kept.
                    sent.add(item.msg.substring(33));
                }
            }
            assertEquals("[onInterstitialShown(NonOverlay), onInterstitialDisplayEnded(Closed:NonOverlay), onVideoDisplayEnded(Completed:NonIncentivised),"
                    + " onVideoDisplayEnded(Completed:Incentivised), onInterstitialDisplayEnded(Failed:Both)]", sent.toString());

            // the back key goes to the providers on the main thread while the calling thread waits
            Thread back = new Thread(new Runnable() {
                public void run() {
                    ExternalAdsMethods.onBackPressed();
                }
            });
            back.start();
            // Each idle sleeps 50 ms and then runs the main looper, until the back key thread
            // finishes.
            while (back.isAlive()) {
                idle();
            }
            // count matches substrings, so "back pressed" also counts longer messages that start
            // with it.
            assertEquals(1, count("Chartboost", "back pressed"));
            assertEquals(1, count("StartApp", "back pressed"));

            // the server now lists StartApp alone for interstitials
            Files.write(config.toPath(), new String(Files.readAllBytes(config.toPath()), "UTF-8")
                    .replace("\"Admob\", \"Chartboost\", \"Startapp\", \"MillennialMedia\"", "\"Startapp\"").getBytes("UTF-8"));
            // After the resume, up to 100 idles (about 5 s) wait for "Config has changed" under
            // any tag.
            game.pause().resume();
            for (int i = 0; i < 100 && count(null, "Config has changed") == 0; i++) {
                idle();
            }
            // Both shows come from StartApp, the only network now listed.
            for (int i = 0; i < 2; i++) {
                IntersitialAd.getInstance().displayInterstitialAd("level");
                idle();
            }
            // The earlier interstitial was AdMob's, so both StartApp shows come after the change.
            assertEquals(2, count("StartApp", "show ad"));
            assertEquals(0, count("Chartboost", "show interstitial"));
        } finally {
            server.stop();
        }
    }

    private static void idle() throws InterruptedException {
        // The sleep lets work on other threads post to the main looper before it is drained.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Stops at the first AdView in depth-first order; returns null if there is none.
     */
    private static AdView find(ViewGroup group) {
        AdView found = null;
        for (int i = 0; i < group.getChildCount() && found == null; i++) {
            View child = group.getChildAt(i);
            found = child instanceof AdView ? (AdView) child : child instanceof ViewGroup ? find((ViewGroup) child) : null;
        }
        return found;
    }

    /**
     * A null tag counts every tag, and the text only has to appear inside the message.
     */
    private static int count(String tag, String text) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            count += (tag == null || tag.equals(item.tag)) && item.msg.contains(text) ? 1 : 0;
        }
        return count;
    }
}
