/*
 * Lists the calls the main screen view forwards to its presenter: lifecycle hooks, back presses,
 * story taps and the views-ready signal.
 */
package com.pritavik.chatstories.MainScreen.presenter;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.pritavik.augment_lib.MVP.IViewPresenter;

public interface IMainScreenViewPresenter extends IViewPresenter {

    void storyClicked(String story_path);

    void onResume();

    void onPause();

    void backPressed();

    void viewsReady(Context context, FragmentManager fm);
}
