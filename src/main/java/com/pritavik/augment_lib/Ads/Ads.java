/*
 * Keeps the process-wide ad configuration in static fields and decides which banner and
 * interstitial network to use. InitAdsService calls invalidateSettingsNow when it starts, then
 * updateSettings once the server settings are parsed. After that, prepareInterstitials sets up
 * Appodeal once per valid settings. showInterstitialIfPossible checks the caller's permissions,
 * the chosen network and whether an ad is preloaded before it shows one and records the time in
 * Prefs. Banners are not shown here; callers read needShowBanner and the ad unit getters to build
 * their own.
 */
package com.pritavik.augment_lib.Ads;

import android.app.Activity;
import android.content.Context;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.sdk.AppLovinAdSize;
import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;
import com.pritavik.augment_lib.Data.Prefs;
import com.pritavik.augment_lib.Logger.Logger;
import com.pritavik.augment_lib.Services.InitAdsService;

public class Ads {

    private static Logger logger=new Logger("ads");

    /**
     * Prefs key holding the wall-clock time, in milliseconds, of the last interstitial show call;
     * getLastShownInterstitialTS returns 0 when it was never written.
     */
    private static final String KEY_LAST_SHOWN_INTERSTITIAL_TS="KEY_LAST_SHOWN_INTERSTITIAL_TS";

    // ads keys and status
    private static boolean invalid_settings=true;
    /**
     * Guards prepareInterstitials so Appodeal is set up at most once until invalidateSettingsNow
     * clears it.
     */
    private static boolean interstitials_prepared=false;
    private static boolean show_banner_admob=false;
    private static boolean show_banner_facebook=false;
    /**
     * After updateSettings at most one of these two flags is true, because both are cleared before
     * the switch sets one.
     */
    private static boolean show_interstitial_appodeal=false;
    private static boolean show_interstitial_applovin=false;

    private static String banner_admob_adunit="";
    private static String banner_facebook_adplacement="";
    private static String interstitial_appodeal_key="";
    private static String interstitial_applovin_key="";


    /**
     * What banner we need to show?
     * @return
     */
    public static AdsSettings.UserBannerType needShowBanner()
    {
        // AdMob is checked first, so it would win if both flags were set, although updateSettings
        // sets at most one.
        return
                show_banner_admob ? AdsSettings.UserBannerType.BANNER_ADMOB :
                show_banner_facebook ? AdsSettings.UserBannerType.BANNER_FACEBOOK :
                        AdsSettings.UserBannerType.BANNER_NONE;
    }

    /**
     * What interstitial we need to show?
     * @return
     */
    private static AdsSettings.InterstitialType needShowInterstitial()
    {
        return
                show_interstitial_appodeal ? AdsSettings.InterstitialType.INTERSTITIAL_APPODEAL :
                show_interstitial_applovin ? AdsSettings.InterstitialType.INTERSTITIAL_APPLOVIN :
                        AdsSettings.InterstitialType.INTERSTITIAL_NONE;
    }

    /**
     * Get AdMob ad unit to show
     * @return
     */
    public static String getBannerAdMobAdUnit()
    {
        return banner_admob_adunit;
    }

    /**
     * Get Facebook ad placement to show
     * @return
     */
    public static String getBannerFacebookAdPlacement()
    {
        return banner_facebook_adplacement;
    }

    /**
     * Returns true if we have invalid ads settings
     * @return
     */
    public static boolean invalidSettings()
    {
        return invalid_settings;
    }

    /**
     * Invalidates current ads settings and requires init of settings
     */
    public static void invalidateSettingsNow()
    {
        // Clearing the banner flags makes needShowBanner return BANNER_NONE until new settings
        // arrive, and clearing interstitials_prepared lets prepareInterstitials run again for
        // them.
        invalid_settings=true;
        show_banner_admob=false;
        show_banner_facebook=false;
        interstitials_prepared=false;
    }


    /**
     * Updates current ads settings
     * @param context
     * @param settings
     */
    public static void updateSettings(Context context, AdsSettings settings)
    {
        // Both flags are cleared first because BANNER_NONE has no case, so a NONE setting must not
        // keep the banner from earlier settings.
        show_banner_admob=false;
        show_banner_facebook=false;
        switch(settings.banner_type)
        {
            case BANNER_ADMOB:
                show_banner_admob=true;
                break;
            case BANNER_FACEBOOK:
                show_banner_facebook=true;
                break;
        }
        show_interstitial_appodeal=false;
        show_interstitial_applovin=false;
        switch(settings.interstitial_type)
        {
            case INTERSTITIAL_APPODEAL:
                show_interstitial_appodeal=true;
                break;
            case INTERSTITIAL_APPLOVIN:
                show_interstitial_applovin=true;
                break;
        }
        // All four keys are copied whatever the chosen types are; only the flags decide which
        // network is used.
        banner_admob_adunit=settings.banner_admob_adunit;
        banner_facebook_adplacement=settings.banner_facebook_adplacement;
        interstitial_appodeal_key=settings.interstitial_appodeal_key;
        interstitial_applovin_key=settings.interstitial_applovin_key;

        // Settings are marked valid only after every flag and key is set; prepareInterstitials
        // does nothing until then.
        invalid_settings=false;

    }


    /**
     * Prepares interstitials once valid settings are available
     *
     * @param activity
     */
    public static void prepareInterstitials(Activity activity)
    {
        if(invalid_settings)
        {
            return;
        }
        if(interstitials_prepared)
        {
            return;
        }

        // Only Appodeal is set up here; the AppLovin SDK is initialized in
        // InitAdsService.gotSettings and fetched again through getAppLovinSdk at each use.
        if(show_interstitial_appodeal)
        {
            Appodeal.disableLocationPermissionCheck();
            // 1: interstitial ad type
            Appodeal.initialize(activity, interstitial_appodeal_key, 1);

            // These callbacks only log with an "appodeal: " prefix and change no state here.
            Appodeal.setInterstitialCallbacks(new InterstitialCallbacks() {
                @Override
                public void onInterstitialLoaded(boolean isPrecache) {
                    log("onInterstitialLoaded");
                }

                @Override
                public void onInterstitialFailedToLoad() {
                    log("onInterstitialFailedToLoad");
                }

                @Override
                public void onInterstitialShown() {
                    log("onInterstitialShown");
                }

                @Override
                public void onInterstitialClicked() {
                    log("onInterstitialClicked");
                }

                @Override
                public void onInterstitialClosed() {
                    log("onInterstitialClosed");
                }


                void log(String text) {
                    logger.dlog("appodeal: " + text);
                }
            });

        }

        // This is set even when no Appodeal interstitial is configured, so later calls return at
        // once until invalidateSettingsNow runs.
        interstitials_prepared=true;
        logger.dlog("interstitials prepared! - "+activity.toString());
    }

    /**
     * is interstitial loaded
     * @param activity
     * @return
     */
    private static boolean isLoadedInterstitial(Activity activity)
    {
        // Uses the same precedence as needShowInterstitial; for AppLovin it asks the ad service
        // whether an interstitial-sized ad is preloaded, and with no network chosen it gives
        // false.
        return
            show_interstitial_appodeal ? Appodeal.isLoaded(1) :
            show_interstitial_applovin ? InitAdsService.getAppLovinSdk(activity, interstitial_applovin_key ).getAdService().hasPreloadedAd(AppLovinAdSize.INTERSTITIAL)  :
            false;
    }

    /**
     * Show interstitial if possible
     * @param activity
     *              Current activity
     * @param allow_show_ads
     *              Is ads now allowed to show
     * @param allow_show_interstitials
     *              Is interstitial now allowed to show
     * @return
     *
     *  True if shown
     */
    public static boolean showInterstitialIfPossible(Activity activity, boolean allow_show_ads, boolean allow_show_interstitials)
    {
        // Checks run in order: general ad permission, interstitial timing permission, a chosen
        // network, then a preloaded ad. Only the last path can return true; with no network chosen
        // it returns false without logging.
        boolean result=false;

        if(!allow_show_ads){
            logger.wlog("no interstitial (ads now allowed right now)");
        } else if(!allow_show_interstitials){

            logger.wlog("no interstitial (need wait more time)");
        } else if(needShowInterstitial()== AdsSettings.InterstitialType.INTERSTITIAL_NONE){

            // no error

        } else if(isLoadedInterstitial(activity)){
            logger.dlog("interstitial - showing...");

            boolean shown=false;

            if(show_interstitial_appodeal){

                Appodeal.show(activity, 1);
                shown=true;

            } else if(show_interstitial_applovin){

                AppLovinInterstitialAd.show(InitAdsService.getAppLovinSdk(activity, interstitial_applovin_key), activity, null);
                shown=true;

            }

            if(shown){
                // The time is stored when the show call is made, not when the ad closes;
                // getLastShownInterstitialTS reads it back.
                Prefs.putLong(activity, KEY_LAST_SHOWN_INTERSTITIAL_TS, System.currentTimeMillis());
                result=true;
            }

        } else {


            logger.wlog("interstitial not loaded");
        }

        return result;
    }

    public static long getLastShownInterstitialTS(Context context)
    {
        return Prefs.getLong(context, KEY_LAST_SHOWN_INTERSTITIAL_TS, 0L);
    }

}
