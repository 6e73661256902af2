/*
 * Handles the bottom bar's three actions, each taking its context from the view at click time.
 * About starts the about activity, share passes the app's share text to GameUtils, and the banner
 * sends a VIEW intent for the company page URL.
 */
package com.pritavik.chatstories.MainScreen.presenter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pritavik.augment_lib.MVP.BasePresenter;
import com.pritavik.augment_lib.MVP.IModel;
import com.pritavik.augment_lib.Utils.GameUtils;
import com.pritavik.chatstories.AboutScreen.view.AboutScreenActivity_;
import com.pritavik.chatstories.MainScreen.view.IBottomBarView;
import com.pritavik.chatstories.R;

/**
 * The bottom bar has no data, so there is no model.
 */
public class BottomBarPresenter extends BasePresenter<IBottomBarView, IModel>
        implements IBottomBarViewPresenter {

    public BottomBarPresenter(IBottomBarView view) {
        super(view);
    }

    @Override
    protected void initModel() {
        // no model
    }

    @Override
    public void aboutClicked() {
        // Precondition: the bar is attached when clicked, since the view's getContext() is null
        // while it is detached.
        Context context = view.getContext();
        context.startActivity(new Intent(context, AboutScreenActivity_.class));
    }

    @Override
    public void shareClicked() {
        Context context = view.getContext();
        GameUtils.shareThisCoolApp(context, null, context.getString(R.string.app_share_text), null);
    }

    @Override
    public void bannerClicked() {
        Context context = view.getContext();
        try {
            // startActivity throws when no activity matches the intent rather than doing nothing,
            // hence the try.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.company_page_url))));
        } catch (ActivityNotFoundException e) {
            // no browser: the click does nothing
        }
    }
}
