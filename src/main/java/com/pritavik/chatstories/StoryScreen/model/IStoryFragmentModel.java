/*
 * Contract between the story screen presenter and the model that loads one story's info, messages
 * and styles, tracks read progress, and counts next clicks to decide when to ask for a rating. In
 * StoryFragmentModel, setupData must run before getTitle, getMessageCount and getStory.
 */
package com.pritavik.chatstories.StoryScreen.model;

import android.content.Context;

import com.pritavik.augment_lib.MVP.IModel;
import com.pritavik.chatstories.Data.StoryModel;

public interface IStoryFragmentModel extends IModel
{
    void setupData(Context context);
    
    int getStoriesCount(Context context);
    
    String getTitle();
    String getInfoPath();
    String getMessagesPath();
    String getStylePath();

    int getReadMessages(Context context);
    void setReadMessages(Context context, int count);
    
    void readAgain(Context context);
    
    int getMessageCount();

    void oneMoreNextClick(Context context);
    boolean needShowRateUsDialog(Context context);
    void appRated(Context context);
    void setRateLater(Context context);
    StoryModel getStory();
}
