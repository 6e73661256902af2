package com.pritavik.chatstories.StoryScreen.view;

import com.pritavik.augment_lib.MVP.IView;

/**
 * View side of the story overview screen in the augment_lib MVP split.
 */
public interface IStoryOverviewView extends IView {

    void setInfo(String description, String title);

    void showHideTapsAndLikes(int likes, int taps);

    void initViews();

}
