/*
 * Declares the story overview screen's calls: title and description, tap and like counts, and view
 * setup.
 */
package com.pritavik.chatstories.StoryScreen.view;

import com.pritavik.augment_lib.MVP.IView;

public interface IStoryOverviewView extends IView {

    void setInfo(String title, String description);

    void showHideTapsAndLikes(int taps, int likes);

    void initViews();

}
