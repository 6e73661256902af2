/*
 * Lets an overview view tell its presenter it was created, passing any counts already fetched.
 */
package com.pritavik.chatstories.StoryScreen.presenter;

import android.content.Context;

import com.pritavik.augment_lib.MVP.IViewPresenter;

public interface IStoryOverviewViewPresenter extends IViewPresenter {
    void viewCreated(Context context, int prefetched_taps, int prefetched_likes);
}
