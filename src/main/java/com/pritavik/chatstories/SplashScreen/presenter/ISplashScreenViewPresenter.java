package com.pritavik.chatstories.SplashScreen.presenter;

import android.content.Context;

import com.pritavik.augment_lib.MVP.IViewPresenter;

public interface ISplashScreenViewPresenter extends IViewPresenter {

    /**
     * Starts the ads settings fetch and schedules the switch to the main screen.
     */
    void startBackgroundPreparations();

    /**
     * Cancels the scheduled switch; the settings fetch goes on.
     */
    void stopBackgroundPreparations();

    /**
     * Called once the views are bound.
     */
    void viewsReady(Context context);
}
