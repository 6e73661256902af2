/*
 * Declares what a story-reading screen must offer its caller. This covers setting up the title and
 * message list, revealing messages one at a time and scrolling, signalling the end of a story, and
 * showing or hiding the rate-us prompt and banners.
 */
package com.pritavik.chatstories.StoryScreen.view;

import android.app.Activity;
import android.content.Context;

import com.pritavik.augment_lib.MVP.IView;
import com.pritavik.chatstories.Data.StoryModel;

public interface IStoryFragmentView extends IView {

    /**
     * restart is passed in alongside the story name, so one call covers both a first read and a
     * read-again.
     */
    void setupViews(String storyName, boolean restart);

    void setupRecyclerView(StoryModel story,
                           int last_reached,
                           String filesDir);

    void setNextClickable(boolean clickable);

    void storyEnded(boolean isStoryFullyRead);

    void showRateUsDialog();

    Context getContext();

    void closeMe();

    void showOverview();

    void updateReadPercent(String percent);

    void hideRateUs();

    void toTheEnd();

    boolean isRateUsShowing();

    boolean setupBanners();

    void hideBanner();

    void showBanner();

    void resetViewsForReadingAgain();

    void collapseAppBar();

    void setTitle(String title);

    boolean showNextMessage();

    void scrollToLast();

    int getShowingMessages();

    Activity getViewActivity();
}
