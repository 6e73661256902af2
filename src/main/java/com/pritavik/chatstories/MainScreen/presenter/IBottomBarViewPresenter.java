package com.pritavik.chatstories.MainScreen.presenter;

import com.pritavik.augment_lib.MVP.IViewPresenter;

public interface IBottomBarViewPresenter extends IViewPresenter {

    /**
     * Opens the about screen.
     */
    void aboutClicked();

    /**
     * Shares the app's share text through any app that takes plain text.
     */
    void shareClicked();

    /**
     * Opens the company's page in a browser.
     */
    void bannerClicked();
}
