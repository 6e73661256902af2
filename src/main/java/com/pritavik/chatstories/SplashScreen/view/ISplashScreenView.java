package com.pritavik.chatstories.SplashScreen.view;

import android.content.Context;

import com.pritavik.augment_lib.MVP.IView;

public interface ISplashScreenView extends IView {

    /**
     * Opens the main screen and closes the splash, so Back does not return to it.
     */
    void startMainAndFinishSelf();

    void hideCompanyBanner();

    Context getContext();
}
