/*
 * Robolectric tests for the story reading screen: the overview drawn over a story and its
 * one-second touch blocker, the two-minute return rule, revealing messages with Next in their
 * bubble styles, image and video viewers, tap throttling, and saved progress per story. Most tests
 * go through Device from app launch. The others build StoryScreenActivity_ from packed
 * StoryOverviewData extras and move the main looper's clock with idle(ms). stroke() sends a
 * synthetic three-event gesture, and size() counts a stream's bytes.
 */
package com.pritavik.chatstories;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritavik.augment_lib.Ads.Ads;
import com.pritavik.chatstories.StoryScreen.model.StoryOverviewData;
import com.pritavik.chatstories.StoryScreen.model.StoryOverviewModel;
import com.pritavik.chatstories.StoryScreen.view.StoryScreenActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoryScreenTest {
    static final String COVER = "uid_story_overview__cover_image", NEXT = "uid_story_screen__next_button_back",
            PERCENT = "uid_story_screen__read_percent", STORY_1 = "resources/data/story_1";
    final Context ctx = RuntimeEnvironment.getApplication();

    static Device launch() throws Exception {
        Device.server();
        return new Device().launch().waitMs(2500);
    }

    /** From the main screen: the n-th cover, then a tap on the overview once the blocker is gone. */
    static Device open(Device d, int n) {
        return d.tap(COVER, n).waitMs(1000).tap(COVER, 0).waitMs(500);
    }

    static Device next(Device d, int times) {
        for (int i = 0; i < times; i++) d.tap(NEXT, 0).waitMs(400);
        return d;
    }

    static String text(Device d, String id) {
        return ((TextView) d.find(id, 0)).getText().toString();
    }

    /** A finger down at y0 and up at y1 50 ms later, in the middle of the view's width. */
    static void stroke(View v, float y0, float y1) {
        // All three events share down time t at mid-width; equal y0 and y1 make a tap, and y0
        // greater than y1 makes a swipe up.
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 25, MotionEvent.ACTION_MOVE, x, (y0 + y1) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y1, 0));
    }

    static long size(InputStream in) throws Exception {
        long n = 0;
        // Adds up what read() returns until it reports end of stream (-1); the bytes themselves
        // are discarded.
        for (int r; (r = in.read(new byte[4096])) > 0; ) n += r;
        return n; // not closed: Robolectric can't close a provider's stream on Java 17
    }

    static void idle(long ms) {
        // Runs main-looper tasks while moving Robolectric's clock forward by ms, so the blocker
        // second or two minutes away pass without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void openingShowsTheOverviewOverTheStoryBlocksTouchesForASecondThenATapOpensIt() throws Exception {
        // The first cover tap opens the story screen with the overview on top, and the screen dump
        // already shows story_1's description and the taps/likes separator.
        Device d = launch().tap(COVER, 0);
        View window = d.top().getWindow().getDecorView();
        String s = d.screen();
        assertTrue(s, s.contains("StoryScreen") && s.contains("Ben takes the last train home") && s.contains(" taps  ·  "));

        // A tap 400 ms after opening is swallowed, and the overview stays.
        stroke(window, 200, 200);
        d.waitMs(400);
        assertNotNull("touches are blocked for a second", d.find(COVER, 0));

        // At 1000 ms the blocker is gone: a cover tap slides the overview away, shows the first
        // message, and stores one tap to send for story_1.
        d.waitMs(600).tap(COVER, 0).waitMs(600);
        assertNull(d.find(COVER, 0));
        assertEquals("Ben, are you on the last train?", text(d, "message_body"));
        assertEquals(1, StoryOverviewModel.getTapsToSend(ctx, STORY_1));
        assertEquals("no interstitial before 21 Next taps", 0, Ads.getLastShownInterstitialTS(ctx));
    }

    @Test
    public void theOverviewShowsTitleDescriptionTapsAndLikesPrefetchedOrFetched() {
        // Stats stored under the story name go into the packed extras. The first pass keeps
        // EXTRA_TAPS and the second removes it, so the screen must fetch taps itself; both show
        // "1,204 taps · 5 likes".
        StoryOverviewModel.setTaps(ctx, "story_1", 1204);
        StoryOverviewModel.setLikes(ctx, "story_1", 5);
        Bundle extras = new StoryOverviewData(ctx, STORY_1, false, true, true).pack();
        for (int fetched = 0; fetched < 2; fetched++) {
            if (fetched == 1) extras.remove("EXTRA_TAPS");
            Activity a = Robolectric.buildActivity(StoryScreenActivity_.class, new Intent(ctx, StoryScreenActivity_.class).putExtras(extras)).setup().get();
            idle(100);
            assertEquals("The Last Train", ((TextView) a.findViewById(R.id.uid_story_overview__story_title)).getText().toString());
            assertEquals("Ben takes the last train home. The station is closed.", ((TextView) a.findViewById(R.id.uid_story_overview__story_description)).getText().toString());
            assertEquals("1,204 taps  ·  5 likes", ((TextView) a.findViewById(R.id.uid_story_overview__likes_label)).getText().toString());
        }
    }

    @Test
    public void openedWithoutExtrasTheScreenShowsTheBlocker() {
        // Without extras the screen shows an alert dialog whose title contains BLOCKER.
        Robolectric.buildActivity(StoryScreenActivity_.class, new Intent(ctx, StoryScreenActivity_.class)).setup();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().contains("BLOCKER"));
    }

    @Test
    @Config(instrumentedPackages = "com.pritavik") // the app's wall clock follows the looper clock
    public void backClosesTheScreenAndComingBackAfterTwoMinutesPopsTheOverviewUpUntilASwipeUp() {
        ActivityController<StoryScreenActivity_> c = Robolectric.buildActivity(StoryScreenActivity_.class,
                new Intent(ctx, StoryScreenActivity_.class).putExtras(new StoryOverviewData(ctx, STORY_1, false, true, true).pack())).setup();
        StoryScreenActivity_ a = c.get();
        // 1100 ms outlasts the touch blocker, so the cover click opens the story.
        idle(1100);
        a.findViewById(R.id.uid_story_overview__cover_image).performClick();
        idle(600);
        assertFalse(a.overviewOnScreen());

        c.pause().stop();
        // Away 110 s, under two minutes: on resume the overview stays hidden.
        idle(110_000);
        c.restart().resume();
        idle(100);
        assertFalse("back within two minutes", a.overviewOnScreen());

        c.pause().stop();
        // Away 121 s: the overview is back on resume, and a stroke from y 400 to 100 swipes it
        // away.
        idle(121_000);
        c.restart().resume();
        idle(100);
        assertTrue(a.overviewOnScreen());
        stroke(a.getWindow().getDecorView(), 400, 100);   // a swipe up throws it up again
        idle(600);
        assertFalse(a.overviewOnScreen());

        a.onBackPressed();
        assertTrue("two stories: Back closes", a.isFinishing());
    }

    @Test
    public void nextRevealsStyledMessagesUpToTheEndCard() throws Exception {
        Device d = open(launch(), 0);
        Activity a = d.top();
        AppBarLayout bar = (AppBarLayout) a.findViewById(R.id.app_bar);
        // open() waits 1000 + 500 ms in all, and by then the app bar is scrolled fully out: its
        // top is minus its height.
        assertEquals("collapsed 1.5 s after opening", -bar.getHeight(), bar.getTop());
        // story_1 has 12 messages and the percent is truncated: 1 read is 8 (8.3), 2 is 16 (16.7),
        // 3 is 25, and 12 is 100.
        assertEquals("8%", text(d, PERCENT));

        next(d, 1);
        assertEquals("16%", text(d, PERCENT));
        assertEquals("Anna", text(d, "role_name"));
        assertEquals(Color.parseColor("#FF9EB5"), ((TextView) d.find("role_name", 0)).getCurrentTextColor());
        TextView body = (TextView) d.find("message_body", 0);
        // lin is the body's grandparent, the message row. In bubbles_style 3 it is narrower than
        // its parent less 24 and grows with its text.
        View lin = (View) ((View) body.getParent()).getParent();
        assertNotNull("bubbles_style 3 has a tail", d.find("tail", 0));
        assertTrue("style 3 wraps the message", lin.getWidth() < ((View) lin.getParent()).getWidth() - 24);
        assertTrue("as wide as its text", body.getWidth() >= 24 + body.getPaint().measureText(body.getText().toString()));
        View bubble = d.find("bubble", 0);
        // Width and height are joined into one string, so a single assertion checks and reports
        // both.
        assertEquals("the bubble is as large as its text's frame", body.getWidth() + "x" + body.getHeight(), bubble.getWidth() + "x" + bubble.getHeight());

        // The 6th message is an image. A 200x150 picture fitted to 220 dp keeps its 4:3 ratio, 220
        // * 150 / 200 = 165, and is decoded at 220x165.
        next(d, 4);
        View image = d.find("message_image", 0);
        assertEquals("200x150 fits 220 dp", 220 * 165, image.getLayoutParams().width * image.getLayoutParams().height);
        Drawable picture = ((ImageView) image).getDrawable();
        assertEquals("decoded at the frame's size", "220x165", picture.getIntrinsicWidth() + "x" + picture.getIntrinsicHeight());
        assertNull(d.find("play_button", 0));
        // The 9th message is a video, so it has a play button.
        next(d, 3);
        assertNotNull("video message", d.find("play_button", 0));

        next(d, 3);
        // All 12 messages shown: the label reads 100% and Next reads The end.
        assertEquals("100%", text(d, PERCENT));
        assertEquals("The end", text(d, "uid_story_screen__next_button_text"));
        RecyclerView list = (RecyclerView) a.findViewById(R.id.recycler_view);
        // items[0] is the item count before the last tap; items[1] sums every insertion the
        // adapter reports afterwards.
        int[] items = {list.getAdapter().getItemCount(), 0};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                items[1] += count;
            }
        });
        next(d, 1).waitMs(1500);
        assertEquals("the end card takes the spacer's place: nothing inserted", items[0] + items[1], list.getAdapter().getItemCount());
        assertNotNull(d.find("uid_story_end__again_button_back", 0));
        assertNull("Next is gone", d.find(NEXT, 0));
        assertEquals("the end expands the app bar", 0, bar.getTop());

        // A touch on the list keeps the bar expanded: still open at 2800 ms, and collapsed by 2800
        // + 700 = 3500 ms.
        stroke(list, 5, 5);
        d.waitMs(2800);
        assertEquals(0, bar.getTop());
        d.waitMs(700);
        assertEquals("collapsed 3 s after the touch", -bar.getHeight(), bar.getTop());

        // Scrolling 3000 px up takes the end card off screen and brings up scroll_to_end_button;
        // tapping it scrolls back and hides the button.
        list.scrollBy(0, -3000);
        d.waitMs(300);
        assertNull(d.find("uid_story_end__again_button_back", 0));
        d.tap("scroll_to_end_button", 0).waitMs(3000);
        assertNotNull(d.find("uid_story_end__again_button_back", 0));
        assertNull(d.find("scroll_to_end_button", 0));
    }

    @Test
    public void tappingImageAndVideoMessagesOpensViewersWithReadableUris() throws Exception {
        // The 6th message is the image and the 9th the video. Each tap records an ACTION_VIEW
        // intent, and its content URI streams as many bytes as the story's asset.
        Device d = next(open(launch(), 0), 5).tap("message_image", 0);
        next(d, 3).tap("message_image", 0);
        assertEquals(2, d.external.size());
        String[] types = {"image/*", "video/*"}, files = {"/photo.png", "/clip.mp4"};
        for (int i = 0; i < 2; i++) {
            Intent view = d.external.get(i);
            // Action and MIME type are joined, so one assertion checks both.
            assertEquals(Intent.ACTION_VIEW + types[i], view.getAction() + view.getType());
            assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            assertEquals(size(ctx.getAssets().open(STORY_1 + files[i])), size(ctx.getContentResolver().openInputStream(view.getData())));
        }

        // With checkActivities on and no video app registered, the tap cannot start a viewer, and
        // a toast says so.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        d.tap("message_image", 0);
        assertEquals("Sorry, video app not found.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapsCloserThanSeventyPercentOfTheAppearanceTimeAreDropped() throws Exception {
        Device d = open(launch(), 0);
        // Two clicks with no time between them: the second is dropped, so 1 message becomes 2
        // (16%), not 3. After 450 ms, past 0.7 * 600 = 420 ms, the next tap counts (25%).
        View next = d.find(NEXT, 0);
        next.performClick();
        next.performClick();                      // at once: dropped
        assertEquals("16%", text(d, PERCENT));
        d.waitMs(450).tap(NEXT, 0);               // later than 0.7 * 600 ms: taken
        assertEquals("25%", text(d, PERCENT));
    }

    @Test
    public void progressIsKeptPerStoryAndAFullyReadStoryReopensAtItsEnd() throws Exception {
        Device d = next(open(launch(), 1), 1);   // story_2: 11 messages, bubbles_style 1
        // 2 of 11 read: 2 * 100 / 11 = 18.18, shown as 18%.
        assertEquals("18%", text(d, PERCENT));
        View lin = (View) ((View) d.find("message_body", 0).getParent()).getParent();
        // In style 1 the row spans its parent's width less 24.
        assertEquals("style 1 fills the row", ((View) lin.getParent()).getWidth() - 24, lin.getWidth());
        assertNull("style 1 has no tail", d.find("tail", 0));

        // Progress is saved per story: story_1 is left fully read but short of its end card,
        // story_2 reopens at 18%, and story_1 then reopens at 100% on its end card.
        next(open(d.back(), 0), 11).back();             // story_1: every message read, end card not reached
        assertEquals("story_2 kept its own progress", "18%", text(open(d, 1), PERCENT));

        open(d.back(), 0);
        assertEquals("100%", text(d, PERCENT));
        assertNotNull(d.find("uid_story_end__again_button_back", 0));
    }
}
