/*
 * Lists what the main screen presenter asks of its view: fill the story list, open a story,
 * refresh counts, show the bottom bar, hide the banner and close.
 */
package com.pritavik.chatstories.MainScreen.view;

import android.content.Context;

import com.pritavik.augment_lib.MVP.IView;
import com.pritavik.chatstories.MainScreen.model.MainOptions;
import com.pritavik.chatstories.StoryScreen.model.StoryOverviewData;

public interface IMainScreenView extends IView {

    void fillStoriesContainer(String []story_paths, MainOptions options);

    void showBottomBar();

    void closeMe();

    void hideCompanyBanner();

    Context getContext();

    void openStory(StoryOverviewData story_data);

    void updateList();

}
