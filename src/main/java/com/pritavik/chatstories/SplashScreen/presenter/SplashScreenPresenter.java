/*
 * Drives the splash timing. startBackgroundPreparations starts the ads settings fetch and posts
 * start_main on a handler to run after SPLASH_TIME_MS. stopBackgroundPreparations removes that
 * post, so a stop before the delay ends keeps the main screen from opening.
 */
package com.pritavik.chatstories.SplashScreen.presenter;

import android.content.Context;
import android.os.Handler;

import com.pritavik.augment_lib.MVP.BasePresenter;
import com.pritavik.augment_lib.MVP.IModel;
import com.pritavik.augment_lib.Services.InitAdsService;
import com.pritavik.augment_lib.Utils.GameUtils;
import com.pritavik.chatstories.SplashScreen.view.ISplashScreenView;

/**
 * The splash has no data, so there is no model.
 */
public class SplashScreenPresenter extends BasePresenter<ISplashScreenView, IModel>
        implements ISplashScreenViewPresenter {

    /**
     * How long the splash stays on screen.
     */
    private static final long SPLASH_TIME_MS = 2000;

    /**
     * new Handler() binds to the looper of the creating thread, so the presenter must be built on
     * the main thread for start_main to run there.
     */
    private Handler handler = new Handler();

    /**
     * One shared instance, so removeCallbacks in stopBackgroundPreparations matches what
     * startBackgroundPreparations posted.
     */
    private Runnable start_main = new Runnable() {
        @Override
        public void run() {
            view.startMainAndFinishSelf();
        }
    };

    public SplashScreenPresenter(ISplashScreenView view) {
        super(view);
    }

    @Override
    protected void initModel() {
        // no model
    }

    @Override
    public void startBackgroundPreparations() {
        Context context = view.getContext();
        // The only place that starts the ads settings fetch.
        InitAdsService.init(context, GameUtils.getAppId(context));
        handler.postDelayed(start_main, SPLASH_TIME_MS);
    }

    @Override
    public void stopBackgroundPreparations() {
        // Removes every pending post of start_main, and does nothing when none is pending or the
        // switch has already run.
        handler.removeCallbacks(start_main);
    }

    @Override
    public void viewsReady(Context context) {
        if (GameUtils.isWhitelabel(context)) {
            view.hideCompanyBanner();
        }
    }
}
