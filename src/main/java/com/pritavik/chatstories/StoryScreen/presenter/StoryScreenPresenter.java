/*
 * Runs the story screen around an overview and a story fragment that is added on demand. init
 * reads the extras, blocks touches for one second, shows the overview and looks for a fragment
 * already added under the tag; prepareStory adds one only if none was found, and storyPrepared
 * shows it. onPause saves a timestamp and starts stats sending; onResume shows the overview popup
 * when more than two minutes have passed since then.
 */
package com.pritavik.chatstories.StoryScreen.presenter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;

import com.pritavik.augment_lib.Ads.Ads;
import com.pritavik.augment_lib.Logger.Logger;
import com.pritavik.augment_lib.MVP.BasePresenter;
import com.pritavik.augment_lib.Utils.GameUtils;
import com.pritavik.chatstories.Data.AdsPrefs;
import com.pritavik.augment_lib.Data.Prefs;
import com.pritavik.chatstories.Services.SendStatsService;
import com.pritavik.chatstories.StoryScreen.model.IStoryScreenModel;
import com.pritavik.chatstories.StoryScreen.model.StoryOverviewData;
import com.pritavik.chatstories.StoryScreen.model.StoryOverviewModel;
import com.pritavik.chatstories.StoryScreen.model.StoryScreenModel;
import com.pritavik.chatstories.StoryScreen.view.IStoryScreenView;
import com.pritavik.chatstories.StoryScreen.view.StoryFragment;
import com.pritavik.chatstories.StoryScreen.view.StoryFragmentBuilder;
import com.pritavik.libraryblock.Utils.BlockerError;

public class StoryScreenPresenter
		extends BasePresenter<IStoryScreenView, IStoryScreenModel>
		implements IStoryScreenViewPresenter {
	/**
	 * Prefs key for the last pause time, written in onPause and read in onResume.
	 */
	private static final String KEY_LAST_PAUSE_TS = "KEY_LAST_PAUSE_TS";
	private static Logger logger = new Logger("ssp");
	private StoryOverviewData overview_data;
	private FragmentManager fm;
	private int story_container;
	/**
	 * Looked up by tag in init, so a fragment already held by the FragmentManager is reused
	 * instead of added again.
	 */
	private StoryFragment story_fragment;
	/**
	 * Set only in storyPrepared; until then closeAction returns false and leaves back handling to
	 * the caller.
	 */
	private boolean story_is_showing = false;

	public StoryScreenPresenter(IStoryScreenView view) {
		super(view);
	}

	@Override
	protected void initModel() {
		model = new StoryScreenModel();
	}

	@Override
	public void init(Bundle extras, int story_container, FragmentManager fm, final View touch_blocker) {
		Context context = view.getContext();

		this.story_container = story_container;
		this.fm = fm;
		// When the extras are not valid, readIntentData has already shown a blocker and nothing
		// else is set up.
		if (readIntentData(context, extras)) {
			blockTouches(touch_blocker);
			// The blocker view swallows touches for 1000 ms, then it is hidden and its listener
			// removed.
			touch_blocker.postDelayed(new Runnable() {
				@Override
				public void run() {
					allowTouches(touch_blocker);
				}
			}, 1000);
			view.showOverview(overview_data, true);
			story_fragment = (StoryFragment) fm.findFragmentByTag(getTag());
		}
	}

	private void blockTouches(View v) {
		v.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Returning true consumes every event, so the views behind it get no touches.
				return true;
			}
		});
	}
	private void allowTouches(View v) {
		v.setVisibility(View.GONE);
		v.setOnTouchListener(null);
	}

	@Override
	public void prepareStory() {
		if (story_fragment == null) {
			story_fragment = new StoryFragmentBuilder(overview_data.story_path).build();
			// Added under the same tag that init searches for, so this fragment can be found
			// again.
			fm.beginTransaction().add(story_container, story_fragment, getTag()).commit();
		}
	}

	@Override
	public void storyPrepared() {
		// From here on closeAction forwards back presses to the fragment.
		story_is_showing = true;
		assert story_fragment != null;
		story_fragment.show();
		view.canOpenStory();
	}

	private boolean readIntentData(Context context, Bundle extras) {
		boolean continue_work;
		overview_data = new StoryOverviewData(extras);

		// A missing story_path shows the blocker error and makes init stop.
		if (overview_data == null || overview_data.story_path == null) {
			BlockerError.showBlocker(context, new IllegalArgumentException(this + " should receive all extras"));
			continue_work = false;
		} else {
			continue_work = true;
		}
		return continue_work;
	}

	@Override
	public void onPause() {
		Context context = view.getContext();
		setLastPauseTS(context);
		// Pausing also starts stats sending for this app id.
		SendStatsService.init(context, GameUtils.getAppId(context));
	}

	@Override
	public void onResume() {
		if (needShowOverviewPopup()) {
			view.popupOverview();
		}
	}

	@Override
	public void pagerSwipeUp() {
		Context context = view.getContext();
		Ads.showInterstitialIfPossible(view.getViewActivity(), AdsPrefs.allowShowAds(context), AdsPrefs.allowShowInterstitials(context));
		// A swipe up may show an interstitial and queues a tap for this story through
		// StoryOverviewModel.
		StoryOverviewModel.addTapToSend(context, overview_data.story_path);
	}

	private static void setLastPauseTS(Context context) {
		logger.dlog("setLastPauseTS");
		Prefs.putLong(context, KEY_LAST_PAUSE_TS, System.currentTimeMillis());
	}
	private boolean needShowOverviewPopup() {
		long ts = Prefs.getLong(view.getContext(), KEY_LAST_PAUSE_TS, 0);
		// More than 2 minutes (120000 ms) since the last pause; with no stored time the default of
		// 0 makes the gap huge, so the popup shows.
		boolean show_popup = (System.currentTimeMillis() - ts) > 1000*60*2;
		logger.dlog("needShowOverviewPopup: " + show_popup);
		return show_popup;
	}

	@Override
	public void showOverviewRequest() {
		// Works as a toggle: an overview already on screen closes the screen, otherwise the
		// overview opens with false where init passes true.
		if (view.overviewOnScreen()) {
			view.closeMe();
		} else {
			view.showOverview(overview_data, false);
		}
	}

	@Override
	public boolean closeAction() {
		// True means the fragment took the back action; false leaves it to the caller.
		if (story_is_showing) {
			story_fragment.closeAction();
			return true;
		}
		return false;
	}

	@Override
	public void storyClicked() {
		view.throwOverviewUp();
	}

	private String getTag() {
		return "story_fragment_tag";
	}
}
