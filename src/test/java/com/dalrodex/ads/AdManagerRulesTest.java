/*
 * Checks how AdManager picks, rotates and falls back between ad providers, using fakes whose calls
 * are recorded in mSeen. Each test writes a JSON configuration into a temp file, builds a manager
 * on that file's URI and registers every fake in all three provider roles. The listeners log into
 * the same list, so one string comparison checks the whole order of shows and events.
 * AdLogic.lastLocation is a static that the tests set and clear, so setUp resets it before each
 * test.
 */
package com.dalrodex.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalrodex.api.ads.IntersititialAdKind;
import com.dalrodex.api.ads.VideoKind;
import com.dalrodex.services.location.Location;
import com.dalrodex.utils.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/* J5-J8 rules of AdManager and AdLogic, with providers of the test's own and a config file read through its URL. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerRulesTest {

    /**
     * Fakes and listeners append to this list in call order, and the assertions compare its
     * toString, such as "[C, B, A]". JUnit builds a new test instance per method, so it starts
     * empty in each test.
     */
    private final List<String> mSeen = new ArrayList<String>();
    private File mConfig;

    /**
     * One object plays the banner, interstitial and video roles. mCached answers all three "has
     * cached" questions at once. mCacheCalls counts both cacheInterstitial and cacheVideoAd.
     * Interstitials record the bare id, banners record "id banner" or "id hide", and videos record
     * "id video".
     */
    private class Fake implements BannerProvider, InterstitialProvider, VideoAdProvider {
        final String mId;
        final IntersititialAdKind mKind;
        boolean mCached = true;
        int mCacheCalls;
        Fake(String id, IntersititialAdKind kind) { mId = id; mKind = kind; }
        public String getId() { return mId; }
        public void setAdManager(AdManager adManager) { }
        public boolean hasCachedBanner() { return mCached; }
        public void showBanner() { mSeen.add(mId + " banner"); }
        public void hideBanner() { mSeen.add(mId + " hide"); }
        public boolean hasCachedInterstitial() { return mCached; }
        public void cacheInterstitial() { mCacheCalls++; }
        public void showInterstitial() { mSeen.add(mId); }
        public IntersititialAdKind getKind() { return mKind; }
        public boolean hasCachedVideoAd() { return mCached; }
        public void cacheVideoAd() { mCacheCalls++; }
        public void showVideoAd() { mSeen.add(mId + " video"); }
    }

    @Before
    public void setUp() throws Exception {
        // Registers the Robolectric application as the shared context used by the code under test.
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        // The location is static, so it would otherwise carry over from an earlier test; null
        // leaves only the '*' lists to match.
        AdLogic.lastLocation = null;
        mConfig = File.createTempFile("ads", ".json");
    }

    /* org.json takes single quotes */
    private void writeConfig(String appId, String lists) throws Exception {
        // The lists text goes inside the ANDROID object, e.g. "'*':{'INTERSTITIAL':['A']}" gives
        // {'id':'t','networks':{'Vungle':{'AppId':'v'}},'lists':{'ANDROID':{'*':{'INTERSTITIAL':['A']}}}}.
        // The Vungle AppId is the value that getProviderId reads back in the last test.
        Files.write(mConfig.toPath(), ("{'id':'t','networks':{'Vungle':{'AppId':'" + appId + "'}},'lists':{'ANDROID':{" + lists + "}}}").getBytes("UTF-8"));
    }

    private AdManager manager(Fake... providers) {
        AdManager manager = new AdManager(mConfig.toURI().toString());
        for (Fake provider : providers) {
            // The casts pick the registerAdProvider overload for each role, so one fake is
            // registered three times.
            manager.registerAdProvider((BannerProvider) provider);
            manager.registerAdProvider((InterstitialProvider) provider);
            manager.registerAdProvider((VideoAdProvider) provider);
        }
        // Events are recorded as "state:kind" or "shown:kind" and interleave with the fakes' own
        // entries.
        manager.setInterstitialAdEventListener(new InterstitialAdEventListener() {
            public void onEnded(State state, IntersititialAdKind kind) { mSeen.add(state + ":" + kind); }
            public void onShown(IntersititialAdKind kind) { mSeen.add("shown:" + kind); }
        });
        manager.setVideoAdEventListener(new VideoAdEventListener() {
            public void onEnded(State state, VideoKind kind) { mSeen.add(state + ":" + kind); }
        });
        return manager;
    }

    @Test
    public void countryThenContinentThenDefaultList() throws Exception {
        writeConfig("v", "'*':{'INTERSTITIAL':['A']},'EU':{'INTERSTITIAL':['B']},'US':{'INTERSTITIAL':['C']}");
        AdManager manager = manager(new Fake("A", IntersititialAdKind.Overlay), new Fake("B", IntersititialAdKind.Overlay), new Fake("C", IntersititialAdKind.Overlay));
        // Each pair is a country and a continent. US has its own list, so C shows. DE has none but
        // EU does, so B shows. JP matches neither and falls to '*', so A shows.
        for (String[] place : new String[][] {{"US", "NA"}, {"DE", "EU"}, {"JP", "AS"}}) {
            AdLogic.lastLocation = new Location(place[0], place[1]);
            // reset runs after each location change. The expected [C, B, A] depends on each new
            // location taking effect for the next show.
            manager.reset();
            manager.showInterstitial(true, true, "menu");
        }
        assertEquals("[C, B, A]", mSeen.toString());
    }

    @Test
    public void rotationSkipsUncachedAndEmptyListIsOff() throws Exception {
        writeConfig("v", "'*':{'INTERSTITIAL':['A','B'],'VIDEO':[],'BANNER':[]}");
        Fake b = new Fake("B", IntersititialAdKind.NonOverlay);
        AdManager manager = manager(new Fake("A", IntersititialAdKind.Overlay), b);
        // With both fakes cached, three shows go A, B, A.
        for (int i = 0; i < 3; i++) {
            assertTrue(manager.hasCachedInterstitial(true, true)); // asking does not move the rotation
            manager.showInterstitial(true, true, "level");
        }
        // B is now uncached, so its turn is skipped and A shows twice more. The empty VIDEO list
        // makes the video end as Failed:NonIncentivised. The empty BANNER list records nothing.
        b.mCached = false;
        manager.showInterstitial(true, true, "level");
        manager.showInterstitial(true, true, "level");
        manager.showVideoAd("level");
        manager.showBanner("level");
        assertEquals("[A, B, A, A, A, Failed:NonIncentivised]", mSeen.toString());
    }

    @Test
    public void kindsEventsAndDisabledAds() throws Exception {
        writeConfig("v", "'*':{'INTERSTITIAL':['A','B'],'VIDEO':['A'],'BANNER':['A']}");
        Fake a = new Fake("A", IntersititialAdKind.NonOverlay);
        Fake b = new Fake("B", IntersititialAdKind.Overlay);
        b.mCached = false;
        AdManager manager = manager(a, b);
        // A is NonOverlay and cached, so allowing NonOverlay finds an ad. B is the only Overlay
        // fake and it is uncached, so allowing only Overlay finds none. The show on the next line
        // then ends as Failed:Overlay.
        assertTrue(manager.hasCachedInterstitial(true, false));
        assertFalse(manager.hasCachedInterstitial(false, true));
        manager.showInterstitial(false, true, "shop");
        // These calls stand in for provider callbacks. They are reported with A's kind,
        // NonOverlay, and the video as NonIncentivised.
        manager.onInterstitialShown(a);
        manager.onInterstitialEnded(a, InterstitialAdEventListener.State.Clicked);
        manager.onVideoAdEnded(a, VideoAdEventListener.State.Skipped);
        assertEquals(2, a.mCacheCalls); // each ended ad has its provider load the next

        manager.showBanner("menu");
        // While ads are disabled, the banner ends hidden ("A hide"), the interstitial ends as
        // Failed:Both and the video as Failed:NonIncentivised. After enableAds, A's video plays
        // again.
        manager.disableAds();
        manager.showBanner("menu");
        manager.showInterstitial(true, true, "menu");
        manager.showVideoAd("menu");
        manager.enableAds();
        manager.showVideoAd("menu");
        assertEquals("[Failed:Overlay, shown:NonOverlay, Clicked:NonOverlay, Skipped:NonIncentivised, A banner, A hide, Failed:Both, Failed:NonIncentivised, A video]", mSeen.toString());
    }

    @Test
    public void changedConfigIsUsedAfterSyncAndLastGoodCopyKept() throws Exception {
        writeConfig("v-1", "'*':{'INTERSTITIAL':['A']}");
        AdManager manager = manager(new Fake("A", IntersititialAdKind.Overlay), new Fake("B", IntersititialAdKind.Overlay));
        // Read from the configuration loaded at construction.
        assertEquals("v-1", manager.getProviderId(AdManager.KnownProviders.Vungle, "AppId"));
        writeConfig("v-2", "'*':{'INTERSTITIAL':['B']}");
        // The sync completes in the background, so the loop polls for up to 50 × 100 ms = 5 s,
        // showing an interstitial each time until B appears.
        manager.syncConfiguration();
        for (int i = 0; i < 50 && !mSeen.contains("B"); i++) {
            Thread.sleep(100);
            manager.showInterstitial(true, true, "menu");
        }
        assertTrue(mSeen.toString(), mSeen.contains("B"));
        assertEquals("v-2", manager.getProviderId(AdManager.KnownProviders.Vungle, "AppId"));

        // a broken or missing configuration leaves the last good one in use
        Files.write(mConfig.toPath(), "{'id':".getBytes("UTF-8"));
        // The broken JSON is synced and given 500 ms, yet the AppId stays v-2.
        manager.syncConfiguration();
        Thread.sleep(500);
        assertEquals("v-2", manager.getProviderId(AdManager.KnownProviders.Vungle, "AppId"));
        mConfig.delete();
        // Even with the file deleted, a new manager reports v-2, so the last good configuration is
        // kept beyond a single manager instance.
        assertEquals("v-2", new AdManager(mConfig.toURI().toString()).getProviderId(AdManager.KnownProviders.Vungle, "AppId"));
    }
}
