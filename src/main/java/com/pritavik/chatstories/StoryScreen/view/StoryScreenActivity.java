package com.pritavik.chatstories.StoryScreen.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.pritavik.augment_lib.MVP.BaseActivity;
import com.pritavik.chatstories.R;
import com.pritavik.chatstories.StoryScreen.model.StoryOverviewData;
import com.pritavik.chatstories.StoryScreen.presenter.IStoryScreenViewPresenter;
import com.pritavik.chatstories.StoryScreen.presenter.StoryScreenPresenter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * The story screen: the story fragment, with the story's overview on top of it until a tap or a
 * swipe up throws the overview away. Started as StoryScreenActivity_ with StoryOverviewData.pack()
 * as extras.
 */
@EActivity(R.layout.story_screen)
public class StoryScreenActivity extends BaseActivity<IStoryScreenViewPresenter> implements IStoryScreenView, StoryFragment.Interaction {

    private static final String OVERVIEW_TAG = "overview";

    /**
     * How long the overview takes to leave the screen.
     */
    private static final long THROW_UP_DURATION_MS = 400;

    @ViewById(R.id.touch_blocker)
    View touch_blocker;

    /**
     * Kept from the first showOverview, so popupOverview can show the same overview again.
     */
    private StoryOverviewData overview_data;

    /**
     * Set by canOpenStory, once the story behind the overview is ready.
     */
    private boolean can_open_story = false;

    /**
     * True while the overview flies up, so a second tap does not throw it again.
     */
    private boolean overview_leaving = false;

    @Override
    public String getScreenStyleResourceName() {
        return getString(R.string.res_story_screen);
    }

    @Override
    protected void initPresenter() {
        presenter = new StoryScreenPresenter(this);
    }

    @AfterViews
    protected void init() {
        presenter.init(getIntent().getExtras(), R.id.story_container, getSupportFragmentManager(), touch_blocker);
    }

    @Override
    public void showOverview(StoryOverviewData data, boolean first) {
        overview_data = data;

        // After re-creation the FragmentManager already holds the overview.
        if (getSupportFragmentManager().findFragmentByTag(OVERVIEW_TAG) == null) {
            overview_leaving = false;
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.overview_container, StoryOverviewFragment.newInstance(data), OVERVIEW_TAG)
                    .commitAllowingStateLoss();
        }

        // The story is prepared behind the first overview, unless the FragmentManager restored it.
        if (first && getSupportFragmentManager().findFragmentById(R.id.story_container) == null) {
            presenter.prepareStory();
            // The presenter looks the story fragment up by its tag right after this call, so the
            // add must not stay pending.
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    @Override
    public void storyPrepared() {
        presenter.storyPrepared();
    }

    @Override
    public void showOverview() {
        presenter.showOverviewRequest();
    }

    @Override
    public void canOpenStory() {
        can_open_story = true;
    }

    /**
     * Called by StoryOverviewFragment on a tap or a swipe up. Ignored until the story is ready.
     */
    void overviewTapped() {
        if (can_open_story && !overview_leaving) {
            presenter.storyClicked();
        }
    }

    @Override
    public void throwOverviewUp() {
        final Fragment overview = getSupportFragmentManager().findFragmentByTag(OVERVIEW_TAG);

        if (overview == null || overview.getView() == null) {
            removeOverview(overview);
            return;
        }

        overview_leaving = true;
        View view = overview.getView();
        view.animate()
                .translationY(-view.getHeight())
                .setInterpolator(new AccelerateInterpolator())
                .setDuration(THROW_UP_DURATION_MS)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        removeOverview(overview);
                    }
                });
    }

    /**
     * Removes the overview (if any) and tells the presenter the story is open.
     */
    private void removeOverview(Fragment overview) {
        overview_leaving = false;

        if (isFinishing()) {
            return;
        }

        if (overview != null && overview.isAdded()) {
            getSupportFragmentManager().beginTransaction().remove(overview).commitAllowingStateLoss();
        }

        presenter.pagerSwipeUp();
    }

    @Override
    public void popupOverview() {
        if (!overviewOnScreen() && overview_data != null) {
            showOverview(overview_data, false);
        }
    }

    @Override
    public boolean overviewOnScreen() {
        Fragment overview = getSupportFragmentManager().findFragmentByTag(OVERVIEW_TAG);
        return overview != null && overview.isAdded();
    }

    @Override
    public void closeMe() {
        finish();
    }

    @Override
    public Activity getViewActivity() {
        return this;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onBackPressed() {
        // The presenter handles Back once the story is showing.
        if (!presenter.closeAction()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPause();
    }
}
