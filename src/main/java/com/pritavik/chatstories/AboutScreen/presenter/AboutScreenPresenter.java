/*
 * On loadData, reads the about string resource through the given context and hands it straight to
 * the view. Nothing is fetched or cached, and nothing runs in the background.
 */
package com.pritavik.chatstories.AboutScreen.presenter;

import android.content.Context;

import com.pritavik.augment_lib.MVP.BasePresenter;
import com.pritavik.augment_lib.MVP.IModel;
import com.pritavik.chatstories.AboutScreen.view.IAboutScreenView;
import com.pritavik.chatstories.R;

/**
 * The about text is a string resource, so there is no model.
 */
public class AboutScreenPresenter extends BasePresenter<IAboutScreenView, IModel>
        implements IAboutScreenViewPresenter {

    public AboutScreenPresenter(IAboutScreenView view) {
        super(view);
    }

    @Override
    protected void initModel() {
        // no model
    }

    @Override
    public void loadData(Context context) {
        view.dataLoaded(context.getString(R.string.about_html));
    }
}
