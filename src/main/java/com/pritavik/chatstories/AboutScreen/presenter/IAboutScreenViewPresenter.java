package com.pritavik.chatstories.AboutScreen.presenter;

import android.content.Context;

import com.pritavik.augment_lib.MVP.IViewPresenter;

public interface IAboutScreenViewPresenter extends IViewPresenter {

    /**
     * Hands the about text to the view's dataLoaded.
     */
    void loadData(Context context);
}
