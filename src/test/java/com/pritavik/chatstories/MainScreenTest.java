/*
 * Robolectric tests for the main story list: its rows, its stats labels, the bottom bar, Back
 * handling, the single-story shortcut and the white-label banner. The first two tests start the
 * whole app through Device. They find views by resource id name and read the intents Device
 * records in its external list. Other tests build MainScreenActivity_ directly and drain the main
 * looper with idle(), or drive MainScreenPresenter alone through a fake view that records each
 * call. The tests share no state besides the two story asset paths.
 */
package com.pritavik.chatstories;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.request.Request;
import com.pritavik.augment_lib.Services.InitAdsService;
import com.pritavik.augment_lib.Utils.GameUtils;
import com.pritavik.chatstories.AboutScreen.view.AboutScreenActivity_;
import com.pritavik.chatstories.MainScreen.model.IMainScreenModel;
import com.pritavik.chatstories.MainScreen.model.MainOptions;
import com.pritavik.chatstories.MainScreen.presenter.MainScreenPresenter;
import com.pritavik.chatstories.MainScreen.view.BottomBarFragment;
import com.pritavik.chatstories.MainScreen.view.IMainScreenView;
import com.pritavik.chatstories.MainScreen.view.MainScreenActivity_;
import com.pritavik.chatstories.StoryScreen.model.StoryOverviewData;
import com.pritavik.chatstories.StoryScreen.view.StoryScreenActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Asset paths of the two stories. The rows test passes them straight to fillStoriesContainer,
     * and the story screen opened from row 1 gets S2 as its path.
     */
    private static final String S1 = "resources/data/story_1", S2 = "resources/data/story_2";

    /**
     * Reads the text of the n-th view with resource id name id, as Device.find returns it; the
     * cast throws ClassCastException if that view is not a TextView.
     */
    private static String text(Device d, String id, int n) {
        return ((TextView) d.find(id, n)).getText().toString();
    }

    @Test
    public void mainScreenListsStoriesRefreshesCountsAndOpensTheTappedStory() throws Exception {
        Device.server();
        Context app = RuntimeEnvironment.getApplication();
        // The 2500 ms wait lets the list fill before rows are read; row 0 is story_1 and row 1 is
        // story_2, as the stats and the opened path below confirm.
        Device d = new Device().launch().waitMs(2500);
        assertEquals("The Last Train", text(d, "uid_story_overview__story_title", 0));
        assertEquals("Lost Keys", text(d, "uid_story_overview__story_title", 1));
        assertEquals("Lena cannot find her keys. Tom suspects the cat.", text(d, "uid_story_overview__story_description", 1));
        // Glide keeps its Request in the target view's tag, so a Request there shows a cover load
        // was started for that row.
        assertTrue(d.find("uid_story_overview__cover_image", 0).getTag() instanceof Request);
        RecyclerView list = (RecyclerView) d.find("recycler_view", 0);
        // With these two rows, the first hides its bottom_space and the last shows it.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.bottom_space).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.bottom_space).getVisibility());

        // stats from the ads settings arrive while the screen is resumed
        app.sendBroadcast(new Intent(InitAdsService.ACTION_INIT_ADS_EXTRA_KEYS).putExtra(InitAdsService.EXTRA_KEYS,
                "{\"stories_stats\":{\"story_1\":{\"v\":1204,\"l\":0},\"story_2\":{\"v\":1234567,\"l\":1005}}}"));
        d.waitMs(100);
        // The broadcast keys stats by story name without the resources/data/ prefix; v shows as
        // taps and l as likes, with grouping commas, so story_2's v 1234567 and l 1005 become
        // "1,234,567 taps" and "1,005 likes".
        assertEquals("1,204 taps  \u00b7  0 likes", text(d, "uid_story_overview__likes_label", 0));
        assertEquals("1,234,567 taps  \u00b7  1,005 likes", text(d, "uid_story_overview__likes_label", 1));

        // Tapping row 1's cover starts the story screen; its extras, unpacked with
        // StoryOverviewData, carry the 1005 likes that just came from the broadcast, taps shown,
        // and the single-story flag off.
        d.tap("uid_story_overview__cover_image", 1).waitMs(500);
        assertEquals(StoryScreenActivity_.class, d.top().getClass());
        StoryOverviewData data = new StoryOverviewData(d.top().getIntent().getExtras());
        assertEquals(S2, data.story_path);
        assertEquals(1005, data.likes);
        assertTrue(data.show_taps && !data.one_story_only);
    }

    @Test
    public void bottomBarOpensAboutSharesTheAppAndOpensTheCompanyPage() throws Exception {
        Device.server();
        Device d = new Device().launch().waitMs(2500);

        // Back from the about screen returns to the main screen, so the later taps land on its
        // bottom bar.
        d.tap("about_button_click_area", 0).waitMs(200);
        assertEquals(AboutScreenActivity_.class, d.top().getClass());
        d.back().waitMs(200);

        // Share and the banner start outside intents, so each check reads the newest entry of
        // d.external.
        d.tap("share_button_click_area", 0);
        Intent share = d.external.get(d.external.size() - 1);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Read chat stories with Chat Stories: http://play.google.com/store/apps/details?id=com.pritavik.chatstories",
                share.getStringExtra(Intent.EXTRA_TEXT));

        d.tap("uid_main_screen__company_banner", 0);
        Intent page = d.external.get(d.external.size() - 1);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://chatstories.example", page.getDataString());
    }

    @Test
    public void rowsFollowMainOptionsAndStretchToFillTheListWhenFew() {
        // setup() runs create through resume; idle() then lets the list lay its rows out before
        // heights are read.
        MainScreenActivity_ a = Robolectric.buildActivity(MainScreenActivity_.class).setup().get();
        idle();
        RecyclerView list = (RecyclerView) a.findViewById(R.id.recycler_view);
        int h = list.getHeight(), normal = a.getResources().getDimensionPixelSize(R.dimen.story_overview_height),
                bigger = a.getResources().getDimensionPixelSize(R.dimen.story_overview_bigger_height);
        // Two rows don't fill the list at normal height but overflow it at bigger height, so with
        // the default options the rows stretch to fill: each gets h / 2.
        assertTrue(2 * normal < h && 2 * bigger > h);
        assertEquals(h / 2, list.getChildAt(0).getHeight());

        MainOptions options = new MainOptions();
        options.bigger_overview = true;
        options.show_likes = true;
        // With bigger_overview, rows take exactly the bigger height (2 * bigger already exceeds h,
        // so there is no stretching); show_likes makes the likes label show, here "0 likes".
        a.fillStoriesContainer(new String[]{S1, S2}, options);
        idle();
        assertEquals(bigger, list.getChildAt(0).getHeight());
        assertEquals("0 likes", label(list, 0).getText().toString());

        options.bigger_overview = false;
        options.show_likes = false;
        // Four stories with both options off: rows keep the normal height, and both the likes
        // label and its icon are GONE.
        a.fillStoriesContainer(new String[]{S1, S2, S1, S2}, options);
        idle();
        assertEquals(normal, list.getChildAt(0).getHeight());
        assertEquals(View.GONE, label(list, 0).getVisibility());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.uid_story_overview__likes_icon).getVisibility());
    }

    /**
     * getChildAt counts only laid-out children, so row must be a row currently on screen.
     */
    private static TextView label(RecyclerView list, int row) {
        return (TextView) list.getChildAt(row).findViewById(R.id.uid_story_overview__likes_label);
    }

    @Test
    public void backPopsAnOpenFragmentAndShowsTheBarThenClosesTheScreen() {
        MainScreenActivity_ a = Robolectric.buildActivity(MainScreenActivity_.class).setup().get();
        // A bare fragment on the back stack in the big story container, plus a hidden bottom bar,
        // is the state the first Back must undo by popping the fragment and showing the bar again.
        a.getSupportFragmentManager().beginTransaction().add(R.id.story_big_fragment_layout, new Fragment())
                .addToBackStack(null).commit();
        ((BottomBarFragment) a.getSupportFragmentManager()
                .findFragmentById(R.id.bottom_bar_fragment)).hideInstantly();
        idle();

        a.onBackPressed();
        idle();
        assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.bottom_bar).getVisibility());
        // The activity finishes only on the Back pressed once the back stack is empty.
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void withOneStoryThatStoryOpensDirectlyAndTheListCloses() {
        final Context app = RuntimeEnvironment.getApplication();
        final List<String> calls = new ArrayList<>();
        final StoryOverviewData[] opened = new StoryOverviewData[1];
        // Each method appends its name to calls, so the test can assert the exact order of view
        // calls the presenter makes.
        IMainScreenView view = new IMainScreenView() {
            public void fillStoriesContainer(String[] paths, MainOptions o) { calls.add("fill"); }
            public void showBottomBar() { calls.add("bar"); }
            public void closeMe() { calls.add("close"); }
            public void hideCompanyBanner() { calls.add("hide"); }
            public Context getContext() { return app; }
            public void openStory(StoryOverviewData data) { calls.add("open"); opened[0] = data; }
            public void updateList() { calls.add("update"); }
        };
        // initModel is overridden to install a model with one story, S2, and show_likes on;
        // viewsReady reads both through it. The second constructor argument is passed as 0.
        MainScreenPresenter presenter = new MainScreenPresenter(view, 0) {
            @Override
            protected void initModel() {
                model = new IMainScreenModel() {
                    public String[] loadStories(Context context) { return new String[]{S2}; }
                    public MainOptions getOptions(Context context) {
                        MainOptions o = new MainOptions();
                        o.show_likes = true;
                        return o;
                    }
                };
            }
        };

        // With one story the presenter opens it and closes the list, and never fills the list or
        // shows the bar; the opened data takes show_likes from the options, sets one_story_only,
        // and leaves taps off.
        presenter.viewsReady(app, null);
        assertEquals("[open, close]", calls.toString());
        assertEquals(S2, opened[0].story_path);
        assertTrue(opened[0].one_story_only && opened[0].show_likes && !opened[0].show_taps);
        // Back in this state only asks the view to close again.
        presenter.backPressed();
        assertEquals("[open, close, close]", calls.toString());
    }

    @Test
    public void whiteLabelAppHidesTheCompanyBanner() {
        // The white-label flag is set before the activity is built, so the banner is GONE right
        // after setup.
        GameUtils.updateWhitelabel(RuntimeEnvironment.getApplication(), true);
        Activity a = Robolectric.buildActivity(MainScreenActivity_.class).setup().get();
        assertEquals(View.GONE, a.findViewById(R.id.uid_main_screen__company_banner).getVisibility());
    }

    /**
     * Runs the main-looper tasks that are due now without moving Robolectric's clock, so delayed
     * tasks stay queued.
     */
    private static void idle() {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
