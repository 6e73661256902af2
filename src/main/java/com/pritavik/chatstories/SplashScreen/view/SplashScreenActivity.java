/*
 * Splash screen built with AndroidAnnotations; it hands its work to SplashScreenPresenter and
 * moves on to the main screen. onCreate starts the presenter's background preparations and records
 * an app open, and onDestroy stops those preparations. Once the views are injected, the presenter
 * is told they are ready. startMainAndFinishSelf and hideCompanyBanner are the view operations it
 * offers through ISplashScreenView.
 */
package com.pritavik.chatstories.SplashScreen.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;

import com.pritavik.augment_lib.Ads.Ads;
import com.pritavik.augment_lib.MVP.BaseActivity;
import com.pritavik.augment_lib.Tracking.InstallAndSessionTracker;
import com.pritavik.augment_lib.Utils.GameUtils;
import com.pritavik.chatstories.MainScreen.view.MainScreenActivity_;
import com.pritavik.chatstories.R;
import com.pritavik.chatstories.SplashScreen.presenter.ISplashScreenViewPresenter;
import com.pritavik.chatstories.SplashScreen.presenter.SplashScreenPresenter;
import com.pritavik.libraryblock.UIBlock.CustomizableImageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.splash_screen)
public class SplashScreenActivity extends BaseActivity<ISplashScreenViewPresenter> implements ISplashScreenView
{
    @SystemService WindowManager window;

    /**
     * Injected from the layout and set by the time viewsReady runs.
     */
    @ViewById(R.id.uid_splash_screen__company_banner) CustomizableImageView banner;

    @Override
    public String getScreenStyleResourceName()
    {
        return getString(R.string.res_splash_screen);
    }

    @Override
    protected void initPresenter()
    {
        // The only place in this class that assigns presenter, which onCreate uses right after
        // super.onCreate.
        presenter = new SplashScreenPresenter(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        presenter.startBackgroundPreparations();

        // Reports an app open with this app's id each time the splash screen is created.
        InstallAndSessionTracker.appOpened(this,GameUtils.getAppId(this));
    }

    @Override
    protected void onDestroy()
    {
        presenter.stopBackgroundPreparations();
        super.onDestroy();
    }

    /**
     * Back does nothing, so it cannot close the splash before the main screen starts.
     */
    @Override
    public void onBackPressed()
    {
        // block system Back button
    }

    @Override
    public void startMainAndFinishSelf()
    {
        // MainScreenActivity_ is the subclass generated by AndroidAnnotations; it must be started
        // instead of the plain class for its injections to run.
        Intent i = new Intent(context,MainScreenActivity_.class);
        // If a main screen is already in the task, the activities above it are cleared. finish
        // then removes the splash, so Back from the main screen does not return here.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    @Override
    public void hideCompanyBanner()
    {
        banner.setVisibility(View.GONE);
    }

    @AfterViews
    public void viewsReady()
    {
        configurePortraitLandscape();
        presenter.viewsReady(context);
    }

    private void configurePortraitLandscape()
    {
    }

    @Override
    public Context getContext()
    {
        return this;
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Runs on every resume, including when the user comes back to this screen.
        Ads.prepareInterstitials(this);
    }
}
