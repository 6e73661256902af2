/*
 * Fills a story overview: viewCreated sets up the views, shows the title and description from the
 * model, and shows tap and like counts, either from the values passed in or after the model
 * fetches them and calls tapsAndLikesFetched back.
 */
package com.pritavik.chatstories.StoryScreen.presenter;

import android.content.Context;

import com.pritavik.augment_lib.MVP.BasePresenter;
import com.pritavik.chatstories.StoryScreen.model.IStoryOverviewModel;
import com.pritavik.chatstories.StoryScreen.model.StoryOverviewInfo;
import com.pritavik.chatstories.StoryScreen.model.StoryOverviewModel;
import com.pritavik.chatstories.StoryScreen.view.IStoryOverviewView;

public class StoryOverviewPresenter extends BasePresenter<IStoryOverviewView, IStoryOverviewModel>
		implements IStoryOverviewViewPresenter, IStoryOverviewModelPresenter {
	private String story_path;

	public StoryOverviewPresenter(IStoryOverviewView view, String story_path) {
		super(view);
		this.story_path = story_path;
	}

	@Override
	protected void initModel() {
		model = new StoryOverviewModel(this);
	}

	@Override
	public void viewCreated(Context context, int prefetched_taps, int prefetched_likes) {
		view.initViews();
		StoryOverviewInfo info = model.getInfo(context, story_path);
		view.setInfo(info.title, info.description);
		// A negative count marks a missing prefetch; e.g. taps 5 and likes -1 still fetches both
		// again.
		if (prefetched_taps < 0 || prefetched_likes < 0) {
			model.fetchTapsAndLikes(context, story_path);
		} else {
			view.showHideTapsAndLikes(prefetched_taps, prefetched_likes);
		}
	}

	@Override
	public void tapsAndLikesFetched(int taps, int likes) {
		view.showHideTapsAndLikes(taps, likes);
	}
}
