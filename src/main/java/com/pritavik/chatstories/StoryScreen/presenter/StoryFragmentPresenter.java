/*
 * Drives one story screen: init builds the model for a story path, fills the view with the
 * messages already read, and then either puts the story in its ended state or schedules the app
 * bar to collapse. Each accepted next click asks the view for the next message, saves the read
 * count, updates the percent, and may open the rate dialog or end the story. The story_ended flag
 * is set when the story ends and cleared by readAgain, and it decides whether closing the rate
 * dialog brings the banner back. A collapse timer is driven by touches, and a banner retry
 * receiver is registered in onResume and unregistered in onPause.
 */
package com.pritavik.chatstories.StoryScreen.presenter;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.MotionEvent;

import com.pritavik.augment_lib.Ads.Ads;
import com.pritavik.augment_lib.MVP.BasePresenter;
import com.pritavik.augment_lib.Services.InitAdsService;
import com.pritavik.augment_lib.Utils.GameUtils;
import com.pritavik.chatstories.Data.AdsPrefs;
import com.pritavik.chatstories.R;
import com.pritavik.chatstories.StoryScreen.model.IStoryFragmentModel;
import com.pritavik.chatstories.StoryScreen.model.StoryFragmentModel;
import com.pritavik.chatstories.StoryScreen.view.IStoryFragmentView;

public class StoryFragmentPresenter
		extends BasePresenter<IStoryFragmentView, IStoryFragmentModel>
		implements IStoryFragmentViewPresenter, IStoryFragmentModelPresenter {
	/**
	 * Tracks whether the receiver is registered right now, so onPause and onResume never
	 * unregister or register it twice.
	 */
	private boolean valid_ads_settings_receiver_registered = false;
	private CountDownTimer app_bar_collapse_timer;
	private String story_path;
	private BroadcastReceiver valid_ads_settings_receiver;
	/**
	 * Read from resources in init; next clicks closer together than 70% of this value are dropped.
	 */
	private int message_appearance_time_ms;
	private boolean banners_are_set_up;
	/**
	 * Mirrors whether the collapse timer was started and has not yet finished or been cancelled;
	 * touch handling reads it so it does not restart a running countdown.
	 */
	private boolean app_bar_collapse_timer_running;
	private boolean story_ended;
	/**
	 * Time of the last accepted next click; starting at 0 lets the first click through.
	 */
	private long next_click_last_time = 0;

	public StoryFragmentPresenter(IStoryFragmentView view) {
		super(view);
		story_ended = false;
	}

	@Override
	protected void initModel() {
		// model needs the story path, so it is created in init()
	}

	private void initModelCustom() {
		model = new StoryFragmentModel(this, story_path);
	}

	@Override
	public void init(String story_path) {
		Context context = view.getContext();
		this.story_path = story_path;
		// With a null path init returns before the model is created or any view is set up.
		if (story_path == null) return;
		message_appearance_time_ms = context.getResources().getInteger(R.integer.message_appearance_time_ms);
		initModelCustom();
		model.setupData(context);
		// True only when every message was read; e.g. 10 messages and 10 read gives 10 > 9.
		boolean the_end_text = model.getReadMessages(context) > (model.getMessageCount() - 1);
		view.setupViews(model.getStylePath(), the_end_text);
		view.setTitle(model.getTitle());
		view.setupRecyclerView(model.getStory(), model.getReadMessages(context), model.getStylePath());
		view.scrollToLast();
		setupCollapseTimer();
		view.updateReadPercent(readPercent());
		view.setNextClickable(true);
		// setupBanners reports success; on failure a receiver is built to retry when valid ads
		// settings arrive, and onResume also retries.
		banners_are_set_up = view.setupBanners();
		if (!banners_are_set_up) {
			initValidAdsSettingsReceiver();
		}
		// A fully read story opens in its ended state: the view is asked for one more message, the
		// timer stops, the banner hides and next is disabled; storyEnded gets false here but true
		// from nextClicked.
		if (model.getMessageCount() == model.getReadMessages(context)) {
			view.showNextMessage();
			pauseCollapseTimer();
			view.hideBanner();
			view.storyEnded(false);
			story_ended = true;
			view.setNextClickable(false);
		} else {
			// Otherwise the app bar collapses 1.5 s after init; the Handler posts on the calling
			// thread's looper.
			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					view.collapseAppBar();
				}
			}, 1500);
		}
	}

	/**
	 * Only builds the receiver; it is registered in onResume, so it takes effect on the next
	 * resume after it is created.
	 */
	private void initValidAdsSettingsReceiver() {
		valid_ads_settings_receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				banners_are_set_up = view.setupBanners();
			}
		};
	}
	@Override
	public void onPause() {
		if (valid_ads_settings_receiver != null &&
				valid_ads_settings_receiver_registered) {
			view.getContext().unregisterReceiver(valid_ads_settings_receiver);
			valid_ads_settings_receiver_registered = false;
		}
	}
	@Override
	public void onResume() {
		if (valid_ads_settings_receiver != null &&
				!valid_ads_settings_receiver_registered) {
			view.getContext().registerReceiver(valid_ads_settings_receiver,
					new IntentFilter(InitAdsService.ACTION_RECEIVED_VALID_ADS_SETTINGS));
			valid_ads_settings_receiver_registered = true;
		}
		if (!banners_are_set_up) {
			banners_are_set_up = view.setupBanners();
		}
	}

	private void setupCollapseTimer() {
		// A single 3 s countdown with no tick work; onFinish clears the running flag before
		// collapsing, so the next touch release can start it again.
		app_bar_collapse_timer = new CountDownTimer(3000,3000) {
			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				app_bar_collapse_timer_running = false;
				view.collapseAppBar();
			}
		};
		app_bar_collapse_timer_running = false;
	}

	@Override
	public void recyclerViewOnTouch(MotionEvent e) {
		switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (app_bar_collapse_timer_running) {
					app_bar_collapse_timer_running = false;
					app_bar_collapse_timer.cancel();
				}
				break;
			case MotionEvent.ACTION_UP:
				if (!app_bar_collapse_timer_running) {
					app_bar_collapse_timer_running = true;
					app_bar_collapse_timer.start();
				}
				break;
		}
	}
	/**
	 * The null check covers calls made before setupCollapseTimer has run.
	 */
	private void pauseCollapseTimer() {
		if (app_bar_collapse_timer != null) {
			app_bar_collapse_timer.cancel();
			app_bar_collapse_timer_running = false;
		}
	}

	/**
	 * Percent of messages on screen, rounded down and capped at 100; e.g. 7 of 9 gives 700/9 =
	 * 77.7, so "77%". With a count of 0 the first branch returns 100%, so nothing is divided by
	 * zero.
	 */
	private String readPercent() {
		int percent;
		if (view.getShowingMessages() >= model.getMessageCount()) {
			percent = 100;
		} else {
			percent = (int) ((100f * view.getShowingMessages()) / model.getMessageCount());
		}
		return percent + "%";
	}

	@Override
	public void closeAction() {
		// Back first closes the rate dialog; otherwise the overview is shown when the model
		// reports one story, and the screen closes in every other case.
		if (view.isRateUsShowing()) {
			hideRateUs();
		} else {
			if (model.getStoriesCount(view.getContext()) == 1) {
				view.showOverview();
			} else {
				view.closeMe();
			}
		}
	}

	private boolean tooFastClicking() {
		// E.g. with a 1000 ms appearance time, any click within 700 ms of the last accepted one is
		// dropped; only accepted clicks update the timestamp, so rapid taps do not extend the
		// lockout.
		if ((System.currentTimeMillis() - next_click_last_time) < (0.7 * message_appearance_time_ms)) {
			return true;
		} else {
			next_click_last_time = System.currentTimeMillis();
			return false;
		}
	}
	
	@Override
	public void nextClicked() {
		Context context = view.getContext();
		if (tooFastClicking()) return;
		model.oneMoreNextClick(context);
		// The banner is shown before the rate check, so an opened rate dialog hides it again.
		if (AdsPrefs.allowShowAds(context)) {
			view.showBanner();
		}
		if (model.needShowRateUsDialog(context)) {
			showRateUsDialog();
		}
		// A false result means no message was shown; the story then ends, with storyEnded(true)
		// unlike the false that init passes.
		if (!view.showNextMessage()) {
			view.hideBanner();
			view.storyEnded(true);
			story_ended = true;
			view.setNextClickable(false);
		} else {
			// The compare uses the count saved before this click; e.g. 10 messages with 9 read
			// means this click reached the end. The new count is saved afterwards from what the
			// view shows.
			if ((model.getMessageCount() - 1) == model.getReadMessages(context)) {
				view.toTheEnd();
			}
			model.setReadMessages(context, view.getShowingMessages());
		}
		view.scrollToLast();
		view.updateReadPercent(readPercent());
	}

	@Override
	public void goodRate() {
		Context context = view.getContext();
		model.appRated(context);
		try {
			// Tries the store app URI first and falls back to the web page when no activity can
			// handle it.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
		} catch (ActivityNotFoundException e) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
		}
		hideRateUs();
	}

	@Override
	public void badRate() {
		Context context = view.getContext();
		model.appRated(context);
		// Like goodRate this marks the app rated, but it opens a feedback email with the template
		// body instead of the store.
		GameUtils.sendFeedback(context, context.getString(R.string.feedback_email_body_template));
		hideRateUs();
	}

	@Override
	public void rateLater() {
		model.setRateLater(view.getContext());
		hideRateUs();
	}

	private void hideRateUs() {
		// The banner comes back only while the story is still running and ads are allowed, so an
		// ended story keeps it hidden.
		if (!story_ended && AdsPrefs.allowShowAds(view.getContext())) {
			view.showBanner();
		}
		view.hideRateUs();
	}
	/**
	 * The banner stays hidden while the dialog is up; hideRateUs decides whether it comes back.
	 */
	private void showRateUsDialog() {
		view.hideBanner();
		view.showRateUsDialog();
	}

	@Override
	public void readAgain() {
		Context context = view.getContext();
		// Clears the model's progress and story_ended so the banner logic treats the story as
		// running again; the percent is recomputed after the views reset.
		model.readAgain(context);
		if (AdsPrefs.allowShowAds(context)) {
			view.showBanner();
		}
		story_ended = false;
		view.resetViewsForReadingAgain();
		view.updateReadPercent(readPercent());
		Ads.showInterstitialIfPossible(view.getViewActivity(), AdsPrefs.allowShowAds(context), AdsPrefs.allowShowInterstitials(context));
	}
}
