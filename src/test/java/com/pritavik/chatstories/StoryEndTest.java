/*
 * Robolectric tests for what follows reading: the rate-us card, which depends on a stored count of
 * Next taps; the end card's votes, share buttons and read-again; and the like and dislike flags in
 * StoryOverviewModel. Helpers chain Device calls: story1() launches the app and opens story_1,
 * open() taps a cover and then the overview, and next() taps Next with 500 ms pauses. counted()
 * raises the same tap count through StoryFragmentModel, so a test reaches the 20th, 40th or 80th
 * tap without that many messages.
 */
package com.pritavik.chatstories;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import com.pritavik.augment_lib.Ads.Ads;
import com.pritavik.chatstories.StoryScreen.model.StoryFragmentModel;
import com.pritavik.chatstories.StoryScreen.model.StoryOverviewModel;
import com.pritavik.chatstories.StoryScreen.view.StoryScreenActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoryEndTest {
    static final String COVER = "uid_story_overview__cover_image", GOOD = "uid_rate_us__good_back",
            LIKE = "uid_story_end__like_button_back", AGAIN = "uid_story_end__again_button_back";
    final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * The first tap opens the story screen on its overview; the 1000 ms wait outlasts the
     * overview's touch blocker, after which the tap on the overview's cover opens the story.
     */
    static Device open(Device d, int n) {
        return d.tap(COVER, n).waitMs(1000).tap(COVER, 0).waitMs(500);
    }

    static Device story1() throws Exception {
        Device.server();
        return open(new Device().launch().waitMs(2500), 0);
    }

    static Device next(Device d, int times) {
        for (int i = 0; i < times; i++) d.tap("uid_story_screen__next_button_back", 0).waitMs(500);
        return d;
    }

    /** Next taps counted by the app's model, without reading through stories. */
    void counted(int taps) {
        for (int i = 0; i < taps; i++) new StoryFragmentModel(null, "resources/data/story_1").oneMoreNextClick(ctx);
    }

    @Test
    public void rateUsShowsOnTheTwentiethNextTapAndGoodOpensTheStorePage() throws Exception {
        Device d = next(story1(), 12).back();     // story_1 read to its end card
        next(open(d, 1), 7);
        // 12 taps through story_1 plus 7 in story_2 make 19, so the card is still absent; the next
        // tap, the 20th, shows it.
        assertNull(d.find(GOOD, 0));
        next(d, 1);
        d.tap(GOOD, 0);
        // Robolectric doesn't check by default that an activity resolves, so Good takes the
        // market: link here; the web fallback is tested below.
        assertEquals("market://details?id=com.pritavik.chatstories", d.external.get(0).getDataString());
        assertNull(d.find(GOOD, 0));

        next(d, 1).back();                        // 21 Next taps: ads are allowed from now on
        open(d, 1);
        assertTrue("an interstitial as the story opens", Ads.getLastShownInterstitialTS(ctx) > 0);
    }

    @Test
    public void rateUsBackHidesItLaterAsksAfterFortyBadMailsAndARatedAppIsNotAskedAgain() throws Exception {
        Device d = story1();
        // Total Next taps: 20 shows the card and Back hides it; 40 shows it again and Later hides
        // it; 79 finds none; 80 shows it, and Bad starts a mailto intent; 120 finds none, because
        // the app counts as rated.
        counted(19);
        next(d, 1).back();
        assertTrue("Back hid the card only", d.top() instanceof StoryScreenActivity_ && d.find(GOOD, 0) == null);
        counted(19);
        next(d, 1).tap("uid_rate_us__later_text", 0);
        assertNull(d.find(GOOD, 0));
        counted(38);
        assertNull(next(d, 1).find(GOOD, 0));     // 39
        next(d, 1).tap("uid_rate_us__bad_back", 0);
        assertEquals("mailto:feedback@chatstories.example", d.external.get(0).getDataString());
        counted(39);
        assertNull("rated", next(d, 1).find(GOOD, 0));
    }

    @Test
    public void goodOpensTheWebPageWithoutAStoreApp() throws Exception {
        Device d = story1();
        // With checkActivities(true), startActivity throws for intents that no activity resolves.
        // Only an http VIEW browser is registered, so the market: link fails and Good falls back
        // to the web store page.
        ShadowPackageManager pm = shadowOf(ctx.getPackageManager());
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("http");
        web.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addActivityIfNotPresent(browser);
        pm.addIntentFilterForActivity(browser, web);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        counted(19);
        next(d, 1).tap(GOOD, 0);
        assertEquals("http://play.google.com/store/apps/details?id=com.pritavik.chatstories", d.external.get(0).getDataString());
    }

    @Test
    public void storyEndVotesOnceSharesAndReadAgainRestartsFromTheFirstMessage() throws Exception {
        // 12 Next taps reach story_1's end card. A like opens a thank-you dialog; its positive
        // button, id button1, closes it. Both vote buttons are then gone and the like waits to be
        // sent.
        Device d = next(story1(), 12).tap(LIKE, 0);
        assertTrue(d.screen().contains("Thanks for your feedback!"));
        d.tap("button1", 0);
        assertNull(d.find(LIKE, 0));
        assertNull(d.find("uid_story_end__dislike_button_back", 0));
        assertTrue("for stats", StoryOverviewModel.isLikedToSend(ctx, "story_1"));

        // via and apps are parallel arrays. Each share button records the i-th external intent, an
        // ACTION_SEND aimed at that app's package, or at no package for general.
        String[] via = {"fb", "vk", "twitter", "general"}, apps = {"com.facebook.katana", "com.vkontakte.android", "com.twitter.android", null};
        for (int i = 0; i < 4; i++) {
            Intent share = d.tap("uid_story_end__share_" + via[i] + "_back", 0).external.get(i);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals(apps[i], share.getPackage());
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Chat Stories: http"));
        }

        open(d.back(), 0);                        // reopens at the end card, the vote kept
        assertNotNull(d.find(AGAIN, 0));
        assertNull(d.find(LIKE, 0));
        // Read again asks for confirmation; after button1 the story restarts with one message
        // shown, 8%, and Next replaces the end card.
        d.tap(AGAIN, 0).tap("button1", 0).waitMs(1000);
        assertEquals("8%", ((TextView) d.find("uid_story_screen__read_percent", 0)).getText().toString());
        assertNull(d.find("message_body", 1));
        assertNull(d.find(AGAIN, 0));
        assertEquals("Next", ((TextView) d.find("uid_story_screen__next_button_text", 0)).getText().toString());
    }

    @Test
    public void likeAndDislikeAreExclusiveAndASentVoteIsNotSentAgain() {
        // setDisliked after setLiked replaces the like, so no like is pending, but a vote is still
        // pending until likeStatusSent clears it.
        StoryOverviewModel.setLiked(ctx, "story_1");
        StoryOverviewModel.setDisliked(ctx, "story_1");
        assertFalse(StoryOverviewModel.isLikedToSend(ctx, "story_1"));
        assertTrue(StoryOverviewModel.isLikedOrDislikedToSend(ctx, "story_1"));
        StoryOverviewModel.likeStatusSent(ctx, "story_1");
        assertFalse(StoryOverviewModel.isLikedOrDislikedToSend(ctx, "story_1"));
    }
}
