/*
 * Starts the game activity against a StandInServer that serves the sample configuration. It then
 * checks, through Robolectric's captured log, what each network adapter did: start-up with the
 * configured ids, banner visibility, interstitials and videos shown in rotation, ended events sent
 * to Unity, reloading, and back key and pause/resume forwarding. Two smaller tests check that
 * AdProviderFactory returns null for every adapter when the manager has no configuration, and that
 * the container added by UnityAdsLifeCycle can be measured inside a LinearLayout. count matches
 * whole log messages under one tag.
 */
package com.dalrodex.ads.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dalrodex.ads.AdManager;
import com.dalrodex.ads.AdProviderFactory;
import com.dalrodex.ads.ExternalAdsMethods;
import com.dalrodex.ads.UnityAdsLifeCycle;
import com.dalrodex.api.ads.BannerAlignment;
import com.dalrodex.api.ads.IntersititialAdKind;
import com.dalrodex.api.ads.VideoKind;
import com.google.android.gms.ads.AdView;
import com.unity3d.player.UnityPlayerNativeActivity;

import dalrodex.stubserver.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

/* J4-J7 through the adapters: each network is created from the sample configuration's ids at start-up and serves its ad types from the API. */
@RunWith(RobolectricTestRunner.class)
public class AdaptersGameStartTest {

    @Test
    public void everyNetworkServesFromTheSampleConfiguration() throws Exception {
        // The server takes a fixed port and is stopped in finally, so the port is free for the
        // next test. Posted data goes to a fresh temp directory.
        StandInServer server = new StandInServer(StandInServer.PORT, new File("stubs/server/www"), Files.createTempDirectory("posts").toFile());
        server.start();
        try {
            ActivityController<UnityPlayerNativeActivity> game = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
            // Runs the tasks that start-up queued on the main looper, so each adapter has logged
            // its start before the counts.
            idle();
            // Each count must be exactly 1, so each adapter is set up once, from the sample ids.
            assertEquals(1, count("AdMob", "load banner adUnit=ca-app-pub-0000000000000000/1111111111 testDevice=TEST-DEVICE-0001"));
            assertEquals(1, count("AdMob", "load interstitial adUnit=ca-app-pub-0000000000000000/2222222222 testDevice=TEST-DEVICE-0001"));
            assertEquals(1, count("StartApp", "init developer=100000001 app=200000001"));
            assertEquals(1, count("AdColony", "configure app=app-sample-0001 zones=vz-sample-video vz-sample-incentivised"));
            assertEquals(1, count("Chartboost", "start app=cb-app-0001 signature=cb-signature-0001"));
            assertEquals(1, count("MillennialMedia", "load interstitial app=mm-app-0001"));
            assertEquals(1, count("Vungle", "init app=vungle-app-0001"));

            // the banner lives in the ad container, hidden until shown
            AdView banner = findBanner((ViewGroup) game.get().findViewById(android.R.id.content));
            // The banner is added at start-up but stays GONE until displayBannerAd.
            assertEquals(View.GONE, banner.getVisibility());
            // The external API takes the enum's ordinal, not the enum.
            ExternalAdsMethods.displayBannerAd(BannerAlignment.BottomLeft.ordinal(), "menu");
            assertEquals(View.VISIBLE, banner.getVisibility());
            ExternalAdsMethods.hideBannerAd();
            assertEquals(View.GONE, banner.getVisibility());

            // the "*" lists rotate through every network of a type; each ad is loaded again after it ended
            for (int i = 0; i < 4; i++) {
                // Both accepts either kind. Four shows reach the four interstitial networks once
                // each, as the counts for AdMob, Chartboost, StartApp and MillennialMedia below
                // show.
                ExternalAdsMethods.displayInterstitialAd(IntersititialAdKind.Both.ordinal(), "level");
                idle();
            }
            for (int i = 0; i < 2; i++) {
                // Two rounds of each kind: AdColony and Vungle each play once per kind.
                ExternalAdsMethods.displayVideoAd(VideoKind.NonIncentivised.ordinal(), "level");
                idle();
                ExternalAdsMethods.displayVideoAd(VideoKind.Incentivised.ordinal(), "level");
                idle();
            }
            assertEquals(1, count("AdMob", "show interstitial adUnit=ca-app-pub-0000000000000000/2222222222"));
            assertEquals(1, count("Chartboost", "show interstitial app=cb-app-0001 location=Default"));
            assertEquals(1, count("StartApp", "show ad app=200000001"));
            assertEquals(1, count("MillennialMedia", "show interstitial app=mm-app-0001"));
            assertEquals(1, count("AdColony", "show video zone=vz-sample-video"));
            assertEquals(1, count("AdColony", "show video zone=vz-sample-incentivised"));
            assertEquals(1, count("Vungle", "play ad app=vungle-app-0001 incentivized=false"));
            assertEquals(1, count("Vungle", "play ad app=vungle-app-0001 incentivized=true"));
            // Of the four interstitials shown, three report NonOverlay and one reports Overlay,
            // each with a matching Closed event.
            assertEquals(3, count("UnityPlayer", "UnitySendMessage DalrodexManager.onInterstitialShown(NonOverlay)"));
            assertEquals(3, count("UnityPlayer", "UnitySendMessage DalrodexManager.onInterstitialDisplayEnded(Closed:NonOverlay)"));
            assertEquals(1, count("UnityPlayer", "UnitySendMessage DalrodexManager.onInterstitialShown(Overlay)"));
            assertEquals(1, count("UnityPlayer", "UnitySendMessage DalrodexManager.onInterstitialDisplayEnded(Closed:Overlay)"));
            assertEquals(2, count("UnityPlayer", "UnitySendMessage DalrodexManager.onVideoDisplayEnded(Completed:NonIncentivised)"));
            assertEquals(2, count("UnityPlayer", "UnitySendMessage DalrodexManager.onVideoDisplayEnded(Completed:Incentivised)"));
            // The Overlay interstitial was loaded again after it ended, so one is in cache.
            assertTrue(ExternalAdsMethods.hasInterstitialInCache(IntersititialAdKind.Overlay.ordinal()));

            // the back key (the game passes it on from its own thread) and pause/resume reach the networks that want them
            Thread back = new Thread(new Runnable() {
                @Override
                public void run() {
                    ExternalAdsMethods.onBackPressed();
                }
            });
            // onBackPressed hands work to the main thread and waits. Robolectric runs that work
            // only when the looper is idled, so the test idles while joining in 10 ms slices; a
            // plain join would never return.
            back.start();
            while (back.isAlive()) {
                idle();
                back.join(10);
            }
            assertEquals(1, count("StartApp", "back pressed, ad on screen=false"));
            assertEquals(1, count("Chartboost", "back pressed, interstitial on screen=false"));
            // Pausing and resuming here makes the second resume; setup() made the first.
            game.pause().resume();
            // setup() resumed the game once already
            assertEquals(1, count("AdColony", "paused"));
            assertEquals(2, count("AdColony", "resumed"));
            assertEquals(1, count("Vungle", "paused"));
            assertEquals(2, count("Vungle", "resumed"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void networkWithoutIdsIsLeftOut() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With a null configuration URL the manager has no network ids.
        AdManager noIds = new AdManager(null);
        for (String adapter : new String[] {AdProviderFactory.AD_MOB_BANNER_ADAPTER_CLASS, AdProviderFactory.AD_MOB_INTERSTITIAL_ADAPTER_CLASS,
                AdProviderFactory.START_APP_ADAPTER_CLASS, AdProviderFactory.AD_COLONY_ADAPTER_CLASS, AdProviderFactory.CHARTBOOST_ADAPTER_CLASS,
                AdProviderFactory.VUNGLE_ADAPTER_CLASS, AdProviderFactory.MILLENIAL_MEDIA_ADAPTER_CLASS}) {
            // The adapter class name is the failure message, so a failing adapter is named.
            assertNull(adapter, AdProviderFactory.getAdProvider(adapter, noIds, activity, new FrameLayout(activity)));
        }
    }

    @Test
    public void bannerContainerInALinearLayoutCanBeMeasured() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout content = new LinearLayout(activity);
        activity.setContentView(content);
        // Adds the banner container to the LinearLayout. measure(0, 0) passes an UNSPECIFIED spec
        // of size 0, and the test passes if measuring completes with that one child.
        new UnityAdsLifeCycle(activity).onCreate(null);
        content.measure(0, 0);
        assertEquals(1, content.getChildCount());
    }

    private static void idle() {
        // Drains all tasks queued on Robolectric's paused main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Exact match only, so a message with extra text does not count.
     */
    private static int count(String tag, String msg) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            count += item.msg.equals(msg) ? 1 : 0;
        }
        return count;
    }

    /**
     * Depth-first in child order; returns the first AdView found, or null.
     */
    private static AdView findBanner(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof AdView) {
                return (AdView) child;
            }
            AdView banner = child instanceof ViewGroup ? findBanner((ViewGroup) child) : null;
            if (banner != null) {
                return banner;
            }
        }
        return null;
    }
}
