/*
 * Lists the calls a story view makes into its presenter: loading a story path, advancing messages,
 * rating prompts, touches, pause and resume.
 */
package com.pritavik.chatstories.StoryScreen.presenter;

import android.view.MotionEvent;

import com.pritavik.augment_lib.MVP.IViewPresenter;

public interface IStoryFragmentViewPresenter extends IViewPresenter {
	void init(String story_path);
	void nextClicked();
	void goodRate();
	void badRate();
	void rateLater();
	void readAgain();
	void closeAction();
	void recyclerViewOnTouch(MotionEvent e);

    void onPause();

	void onResume();
}
