package com.pritavik.chatstories.StoryScreen.view;

import android.app.Activity;
import android.content.Context;

import com.pritavik.augment_lib.MVP.IView;
import com.pritavik.chatstories.StoryScreen.model.StoryOverviewData;

/**
 * The story screen: the story fragment with the story's overview on top of it.
 */
public interface IStoryScreenView extends IView {

    Context getContext();

    Activity getViewActivity();

    /**
     * first is true for the overview shown when the screen opens; the story is then prepared
     * behind it.
     */
    void showOverview(StoryOverviewData data, boolean first);

    /**
     * From now on a tap or swipe up on the overview opens the story.
     */
    void canOpenStory();

    /**
     * Shows the overview again unless it is on screen.
     */
    void popupOverview();

    boolean overviewOnScreen();

    void closeMe();

    /**
     * Moves the overview up out of the screen, uncovering the story.
     */
    void throwOverviewUp();
}
