/*
 * Contract for the story overview model: title and description from a story's info, plus the tap
 * and like totals stored per story uid.
 */
package com.pritavik.chatstories.StoryScreen.model;

import android.content.Context;

import com.pritavik.augment_lib.MVP.IModel;

public interface IStoryOverviewModel extends IModel
{
    void fetchTapsAndLikes(Context context, String story_path);

    StoryOverviewInfo getInfo(Context context, String story_path);

    int getTaps(Context context, String story_path);

    int getLikes(Context context, String story_path);
}
