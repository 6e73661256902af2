package com.pritavik.chatstories.StoryScreen.presenter;

public interface IStoryOverviewModelPresenter {

    /**
     * Answer of IStoryOverviewModel.fetchTapsAndLikes; a count is -1 when unknown.
     */
    void tapsAndLikesFetched(int taps, int likes);
}
