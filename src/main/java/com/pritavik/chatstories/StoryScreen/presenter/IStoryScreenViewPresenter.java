package com.pritavik.chatstories.StoryScreen.presenter;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.pritavik.augment_lib.MVP.IViewPresenter;

public interface IStoryScreenViewPresenter extends IViewPresenter {

    /**
     * extras are the intent extras written by StoryOverviewData.pack(). The story fragment goes
     * into story_container; touch_blocker swallows touches for a moment after opening.
     */
    void init(Bundle extras, int story_container, FragmentManager fm, View touch_blocker);

    /**
     * Adds the story fragment behind the overview, once.
     */
    void prepareStory();

    /**
     * The story fragment is ready: it is shown and the overview may open it.
     */
    void storyPrepared();

    void onPause();

    void onResume();

    /**
     * The overview has gone up and the story is open.
     */
    void pagerSwipeUp();

    void showOverviewRequest();

    /**
     * Returns false when Back is left to the activity.
     */
    boolean closeAction();

    void storyClicked();
}
