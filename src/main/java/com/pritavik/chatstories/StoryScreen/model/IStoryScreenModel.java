package com.pritavik.chatstories.StoryScreen.model;

import com.pritavik.augment_lib.MVP.IModel;

/**
 * The story screen keeps its data in StoryOverviewData and the story fragment, so its model has
 * nothing to offer yet.
 */
public interface IStoryScreenModel extends IModel
{
}
