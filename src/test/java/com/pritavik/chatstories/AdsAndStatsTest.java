/*
 * Drives the app under Robolectric through Device and checks its ads settings, install and session
 * tracking, and per-story tap and like stats against the loopback server from Device.server().
 * Each test either launches the app or starts InitAdsService or SendStatsService directly. It then
 * polls with until, which runs the main looper in 100 ms steps. Results are read back over HTTP
 * with get and parsed by regex in stat and total. setUp makes sure the server is running and calls
 * Ads.invalidateSettingsNow before each test. setOnline changes the shadow ConnectivityManager's
 * active network, so tests can hold reports back and then release them.
 */
package com.pritavik.chatstories;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritavik.augment_lib.Ads.Ads;
import com.pritavik.augment_lib.Ads.AdsSettings;
import com.pritavik.augment_lib.Data.Prefs;
import com.pritavik.augment_lib.Services.InitAdsService;
import com.pritavik.augment_lib.Utils.GameUtils;
import com.pritavik.chatstories.Services.SendStatsService;
import com.pritavik.chatstories.StoryScreen.model.StoryOverviewData;
import com.pritavik.chatstories.StoryScreen.model.StoryOverviewModel;
import com.pritavik.chatstories.StoryScreen.view.StoryScreenActivity_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsAndStatsTest {
    /**
     * APP is the app_id sent to the server. STORY_1 is the local key under which story_1's taps
     * are queued; the server reports the same story under the uid "story_1".
     */
    private static final String APP = "chatstories-demo", STORY_1 = "resources/data/story_1";
    /**
     * The Robolectric application that the app's code also runs in, so Prefs written through it
     * are the ones the app reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // server() starts the server only if none is running, so it also brings it back after a
        // test that ended with serverDown.
        Device.server();
        Ads.invalidateSettingsNow();
    }

    @Test
    public void launchAppliesServerAdsSettingsAndWhiteLabel() throws Exception {
        // Whitelabel is set to true first, so the later assertFalse shows that the fetched
        // settings switched it off.
        GameUtils.updateWhitelabel(app, true);
        Device device = new Device().launch().waitMs(2500);
        // until returns quietly after 100 tries, so if settings never arrive, it is the assertions
        // below that fail.
        until(device, () -> !Ads.invalidSettings());

        assertEquals(AdsSettings.UserBannerType.BANNER_ADMOB, Ads.needShowBanner());
        assertEquals("demo-admob-banner-unit", Ads.getBannerAdMobAdUnit());
        assertFalse(GameUtils.isWhitelabel(app));
        assertTrue(broadcast(InitAdsService.ACTION_RECEIVED_VALID_ADS_SETTINGS));
        assertTrue(broadcast(InitAdsService.ACTION_INIT_ADS_EXTRA_KEYS));
    }

    @Test
    public void storyStatsFetchedWhenBackOnlineRefreshTheMainScreenRows() throws Exception {
        // Posts 7 views and 1 like for story_2. The expected label is then built from whatever
        // totals the server reports; for example, v=7 and l=1 give "7 taps  ·  1 likes".
        post("stats", "app_id=" + APP + "&stats=" + URLEncoder.encode("{\"story_uid\":\"story_2\",\"views\":7,\"likes\":1}", "UTF-8"));
        String settings = get("settings?app_id=" + APP);
        String expected = stat(settings, "story_2", "v") + " taps  \u00b7  " + stat(settings, "story_2", "l") + " likes";
        // Launching offline leaves row 1 at zeros and the ads settings invalid, which proves the
        // later values come from a fetch made after reconnecting.
        setOnline(false);
        Device device = new Device().launch().waitMs(2500);
        assertEquals("0 taps  \u00b7  0 likes", label(device, 1));
        assertTrue(Ads.invalidSettings());

        setOnline(true);
        until(device, () -> expected.equals(label(device, 1)));

        assertEquals(expected, label(device, 1));
        assertFalse(Ads.invalidSettings());
    }

    @Test
    public void launchesReportTheInstallUntilAnsweredAndEachSession() throws Exception {
        // The server keeps its totals between tests, so the test takes a baseline and checks only
        // the differences: the first launch adds one install and one session, the second only a
        // session.
        int installs = total("installs"), sessions = total("sessions");

        Device first = new Device().launch().waitMs(2500);
        until(first, () -> total("installs") == installs + 1 && total("sessions") == sessions + 1);
        Device second = new Device().launch().waitMs(2500);
        until(second, () -> total("sessions") == sessions + 2);

        assertEquals(installs + 1, total("installs"));
        assertEquals(sessions + 2, total("sessions"));
    }

    @Test
    public void unsentSessionsAreAddedToTheNextReport() throws Exception {
        int sessions = total("sessions");
        // Two sessions are left unsent. This launch adds its own, making 3 reported, and the
        // counter is expected back at 0 afterwards.
        Prefs.putInt(app, "KEY_SESSIONS_TO_SEND_COUNT", 2);

        Device device = new Device().launch().waitMs(2500);
        until(device, () -> total("sessions") == sessions + 3);

        assertEquals(sessions + 3, total("sessions"));
        assertEquals(0, Prefs.getInt(app, "KEY_SESSIONS_TO_SEND_COUNT", -1));
    }

    @Test
    public void failedReportsKeepTheInstallSessionsAndTapsForTheNextOnes() throws Exception {
        StoryOverviewModel.addTapToSend(app, STORY_1);
        SendStatsService.init(app, "");   // answered with HTTP 400
        // A Device that is never launched only runs the looper, so the queued service start is
        // handled.
        Device device = new Device().waitMs(1000);
        assertEquals(1, StoryOverviewModel.getTapsToSend(app, STORY_1));

        // With the server stopped, this launch's session is expected to be queued (polled until
        // the count is 1), the install to stay unsent and the tap to stay queued.
        Device.serverDown();
        device = new Device().launch().waitMs(2500);
        SendStatsService.init(app, APP);
        until(device, () -> Prefs.getInt(app, "KEY_SESSIONS_TO_SEND_COUNT", 0) == 1);
        // Gives the failing requests time to finish before the local state is checked.
        device.waitMs(500);
        assertFalse(Prefs.getBoolean(app, "KEY_WAS_FIRST_INSTALL_SENT", false));
        assertEquals(1, StoryOverviewModel.getTapsToSend(app, STORY_1));

        Device.server();
        device = new Device().launch().waitMs(2500);
        SendStatsService.init(app, APP);
        // The counts here are absolute, not differences: server() built a new server after
        // serverDown. The two queued sessions give 2, the one queued tap makes story_1's v equal
        // 1, and the install arrives once.
        until(device, () -> total("sessions") == 2 && stat(get("settings?app_id=" + APP), "story_1", "v") == 1);
        assertEquals(1, total("installs"));
        assertEquals(0, Prefs.getInt(app, "KEY_SESSIONS_TO_SEND_COUNT", -1));
        assertEquals(0, StoryOverviewModel.getTapsToSend(app, STORY_1));
    }

    @Test
    public void leavingTheStoryScreenSendsItsTaps() throws Exception {
        // Baseline views for story_1. Backing out of the story screen is expected to send the one
        // tap made on it.
        int views = stat(get("settings?app_id=" + APP), "story_1", "v");
        Device device = new Device().launch().waitMs(2500);
        // Tapping the first cover on the main screen opens the story screen; openStory then opens
        // the story itself.
        device.tap("uid_story_overview__cover_image", 0).waitMs(1500);
        openStory(device);
        device.back();
        until(device, () -> stat(get("settings?app_id=" + APP), "story_1", "v") == views + 1);

        assertEquals(views + 1, stat(get("settings?app_id=" + APP), "story_1", "v"));
        assertEquals(0, StoryOverviewModel.getTapsToSend(app, "resources/data/story_1"));
    }

    @Test
    public void storyScreenShowsBannerAfterTwentyNextTapsAndInterstitialOnceInFiveMinutes() throws Exception {
        Device device = new Device().launch().waitMs(2500);
        until(device, () -> !Ads.invalidSettings());
        // Set to 19. The first Next brings it to 20 and the banner stays GONE; the second brings
        // it to 21 and the banner becomes VISIBLE, assuming each Next adds one.
        Prefs.putInt(app, "KEY_TOTAL_NEXT_CLICKS", 19);
        device.tap("uid_story_overview__cover_image", 0).waitMs(1500);
        openStory(device);
        // A timestamp of 0 means no interstitial has been shown yet.
        assertEquals(0, Ads.getLastShownInterstitialTS(app));
        ViewGroup place = (ViewGroup) device.top().findViewById(R.id.banner_ad_place);
        assertEquals("demo-admob-banner-unit", ((com.google.android.gms.ads.AdView) place.getChildAt(0)).getAdUnitId());

        next(device);
        assertEquals(View.GONE, place.getVisibility());
        next(device);
        assertEquals(View.VISIBLE, place.getVisibility());

        // Reopening the story shows an interstitial and sets the timestamp. Opening the second
        // story seconds later must leave that timestamp unchanged.
        device.back().waitMs(500).tap("uid_story_overview__cover_image", 0).waitMs(1500);
        openStory(device);
        long shown = Ads.getLastShownInterstitialTS(app);
        assertNotEquals(0, shown);
        device.back().waitMs(500).tap("uid_story_overview__cover_image", 1).waitMs(1500);
        openStory(device);
        assertEquals(shown, Ads.getLastShownInterstitialTS(app));
    }

    @Test
    public void bannerStaysHiddenAfterReadAgainUnderTwentyTapsAndDuringRateUs() throws Exception {
        Device device = new Device().launch().waitMs(2500);
        until(device, () -> !Ads.invalidSettings());
        // Under twenty Next clicks in total, with story_1 marked as read. "Read again", confirmed
        // with android's button1 in the dialog, is expected to reset the read key to 0.
        Prefs.putInt(app, "KEY_TOTAL_NEXT_CLICKS", 12);
        Prefs.putInt(app, "resources/data/story_1/stylesKEY_READ", 12);
        device.tap("uid_story_overview__cover_image", 0).waitMs(1500);
        openStory(device);
        View place = device.top().findViewById(R.id.banner_ad_place);
        device.tap("uid_story_end__again_button_back", 0).tap("button1", 0).waitMs(500);
        assertEquals(0, Prefs.getInt(app, "resources/data/story_1/stylesKEY_READ", -1));
        assertEquals(View.GONE, place.getVisibility());
        assertEquals(0, Ads.getLastShownInterstitialTS(app));

        // One Next takes these to 40 and 20, which is expected to show the rate-us view while the
        // banner stays hidden.
        Prefs.putInt(app, "KEY_TOTAL_NEXT_CLICKS", 39);
        Prefs.putInt(app, "KEY_NEXT_CLICKED_TIMES", 19);
        next(device);
        assertEquals(View.VISIBLE, device.top().findViewById(R.id.rate_us).getVisibility());
        assertEquals(View.GONE, place.getVisibility());
    }

    @Test
    public void serverSettingsChooseNetworksAndKeysOrShowTheBlocker() throws Exception {
        // The story screen is built directly rather than through Device, so that InitAdsService
        // can be handed this activity and fill its banner place.
        Activity story = Robolectric.buildActivity(StoryScreenActivity_.class, new Intent(app, StoryScreenActivity_.class)
                .putExtras(new StoryOverviewData(app, "resources/data/story_1", false, true, true).pack())).setup().get();
        Device device = new Device();
        // The "stories-facebook" settings are expected to choose a Facebook banner, turn
        // whitelabel on and allow an interstitial.
        InitAdsService.init(story, "stories-facebook");
        until(device, () -> !Ads.invalidSettings());
        ViewGroup place = (ViewGroup) story.findViewById(R.id.banner_ad_place);
        assertEquals("demo-facebook-placement", ((com.facebook.ads.AdView) place.getChildAt(0)).getPlacementId());
        assertTrue(GameUtils.isWhitelabel(app));
        assertTrue(Ads.showInterstitialIfPossible(story, true, true));

        InitAdsService.init(app, "stories-no-ads");   // keys: [] as in the documented sample
        until(device, () -> !Ads.invalidSettings());
        assertFalse(Ads.invalidSettings());
        assertEquals(AdsSettings.UserBannerType.BANNER_NONE, Ads.needShowBanner());
        assertFalse(Ads.showInterstitialIfPossible(story, true, true));

        // With an empty app_id, settings stay invalid and no blocker dialog appears within a
        // second.
        InitAdsService.init(app, "");
        device.waitMs(1000);
        assertTrue(Ads.invalidSettings());
        assertEquals(null, ShadowDialog.getLatestDialog());

        InitAdsService.init(app, "stories-missing-key");   // a failed fetch stopped the service: fetched again
        until(device, () -> ShadowDialog.getLatestDialog() != null);
        // The blocker dialog is shown and the settings are still invalid.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Ads.invalidSettings());

        // While the server is down the fetch fails on the network. After server() restarts it on
        // the same port, a new init must succeed.
        Device.serverDown();
        InitAdsService.init(app, "stories-no-ads");
        device.waitMs(1000);
        Device.server();
        InitAdsService.init(app, "stories-no-ads");
        until(device, () -> !Ads.invalidSettings());
        assertFalse("fetched again after the parse and network errors", Ads.invalidSettings());
    }

    @Test
    public void statsWaitForAConnectionAndReportALikeButOnlyMarkADislike() throws Exception {
        String before = get("settings?app_id=" + APP);
        StoryOverviewModel.addTapToSend(app, "resources/data/story_1");
        StoryOverviewModel.addTapToSend(app, "resources/data/story_1");
        StoryOverviewModel.setLiked(app, "story_1");
        StoryOverviewModel.setDisliked(app, "story_2");
        setOnline(false);
        SendStatsService.init(app, APP);
        // The start request is taken from the shadow's queue and run by hand. This keeps the
        // service controller available for the isStoppedBySelf check, with the service idle while
        // offline.
        Intent start = shadowOf(app).getNextStartedService();
        SendStatsService service = Robolectric.buildService(SendStatsService.class, start).create().startCommand(0, 1).get();
        Device device = new Device().waitMs(1000);
        // The server's settings are unchanged, so nothing was sent while offline.
        assertEquals(before, get("settings?app_id=" + APP));

        setOnline(true);
        until(device, () -> shadowOf(service).isStoppedBySelf());

        String after = get("settings?app_id=" + APP);
        // The two taps give v+2 and the like gives l+1. The dislike leaves story_2's l unchanged
        // but still marks it locally.
        assertEquals(stat(before, "story_1", "v") + 2, stat(after, "story_1", "v"));
        assertEquals(stat(before, "story_1", "l") + 1, stat(after, "story_1", "l"));
        assertEquals(stat(before, "story_2", "l"), stat(after, "story_2", "l"));
        assertTrue(StoryOverviewModel.alreadyLikedOrDisliked(app, "story_2"));
        assertFalse(StoryOverviewModel.isLikedOrDislikedToSend(app, "story_1"));
        assertEquals(0, StoryOverviewModel.getTapsToSend(app, "resources/data/story_1"));
    }

    // ------------------------------------------------------------------ helpers

    /** Taps the story screen's overview, which opens the story (the swipe up). */
    private static void openStory(Device device) {
        View cover = device.find("uid_story_overview__cover_image", 0);
        long t = SystemClock.uptimeMillis();
        // A DOWN/UP pair 50 ms apart at (10,10) is dispatched instead of performClick, so code
        // that listens for touches rather than clicks sees a tap.
        cover.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        cover.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        device.waitMs(1500);
    }

    /** Taps Next; the app drops taps closer than 420 ms of wall-clock time. */
    private static void next(Device device) throws InterruptedException {
        // 450 ms of real sleep leaves a margin over the 420 ms gap, whatever time has passed since
        // the previous tap.
        Thread.sleep(450);
        device.tap("uid_story_screen__next_button_back", 0).waitMs(500);
    }

    private static String label(Device device, int row) {
        // Rows are counted in the depth-first order of the shown labels, so row 1 is the second
        // shown story.
        return ((TextView) device.find("uid_story_overview__likes_label", row)).getText().toString();
    }

    private boolean broadcast(String action) {
        // Looks through every broadcast sent on this application so far, in any order.
        for (Intent i : shadowOf(app).getBroadcastIntents()) if (action.equals(i.getAction())) return true;
        return false;
    }

    private void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        // Only going online sends CONNECTIVITY_ACTION; going offline just changes what the app
        // sees the next time it checks.
        if (online) app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** A story's total ("v" taps, "l" likes) in the server's settings, 0 when it has none. */
    private static int stat(String settings, String uid, String key) {
        // Needs "v" before "l" with no spaces. For example, "story_2":{"v":7,"l":1} gives 7 for
        // "v" and 1 for any other key.
        Matcher m = Pattern.compile("\"" + uid + "\":\\{\"v\":(\\d+),\"l\":(\\d+)").matcher(settings);
        return m.find() ? Integer.parseInt(m.group(key.equals("v") ? 1 : 2)) : 0;
    }

    /** Runs the app until done (answers come from the network), for at most 10 s of app time. */
    private static void until(Device device, Callable<Boolean> done) throws Exception {
        // 100 steps of 100 ms. An exception thrown by done propagates, and a condition that never
        // holds simply returns.
        for (int i = 0; i < 100; i++) {
            device.waitMs(100);
            if (done.call()) return;
        }
    }

    /** The server's count of "installs" or "sessions" of the app, summed over all days. */
    private static int total(String kind) throws Exception {
        // Takes the first {...} after the kind in the track response; for example, {"a":3,"b":2}
        // sums to 5. If the kind is absent, group throws IllegalStateException.
        Matcher days = Pattern.compile("\"" + kind + "\":\\{([^}]*)").matcher(get("track?app_id=" + APP));
        days.find();
        int sum = 0;
        for (Matcher n = Pattern.compile(":(\\d+)").matcher(days.group(1)); n.find(); ) sum += Integer.parseInt(n.group(1));
        return sum;
    }

    private static String get(String path) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:" + Device.server().getPort() + "/" + path).openStream()) {
            // The "\\A" delimiter makes next() return the whole body; an empty body throws
            // NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    private static void post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Device.server().getPort() + "/" + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes("UTF-8"));
        // getResponseCode sends the form and fails the test unless the server answers 200.
        assertEquals(200, c.getResponseCode());
    }
}
