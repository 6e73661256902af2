package com.pritavik.chatstories.StoryScreen.presenter;

/**
 * What StoryFragmentModel may call back on its presenter. The model answers synchronously, so
 * there is nothing to call yet.
 */
public interface IStoryFragmentModelPresenter {
}
