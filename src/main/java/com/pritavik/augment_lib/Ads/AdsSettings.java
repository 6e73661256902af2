package com.pritavik.augment_lib.Ads;

/**
 *
 *
 * Non-empty result after request:
 *
 * ```
 * {
 *      "banner": "admob",
 *      "interstitials": "appodeal",
 *      "exists": true,
 *      "error": false,
 *      "banner_keys": {
 *              "admob_ad_unit_id": "<ADMOB_AD_UNIT_ID>",
 *              "facebook_placement_id": "<FACEBOOK_PLACEMENT_ID>"
 *       },
 *      "interstitials_keys": {
 *               "appodeal_key": "<APPODEAL_APP_KEY>",
 *               "applovin_key": "<APPLOVIN_SDK_KEY>"
 *       }
 * }
 * ```
 *
 */
public class AdsSettings {

    public static enum UserBannerType {
        BANNER_ADMOB,
        BANNER_FACEBOOK,
        BANNER_NONE
    }
    public static enum InterstitialType {
        INTERSTITIAL_APPODEAL,
        INTERSTITIAL_APPLOVIN,
        INTERSTITIAL_NONE
    }

    /**
     * The defaults mean no banner, no interstitial and empty keys. parseAdsSettings fills in only
     * the key for the chosen network.
     */
    public AdsSettings.UserBannerType banner_type=AdsSettings.UserBannerType.BANNER_NONE;
    public String banner_admob_adunit="";
    public String banner_facebook_adplacement="";
    public InterstitialType interstitial_type = InterstitialType.INTERSTITIAL_NONE;
    public String interstitial_appodeal_key="";
    public String interstitial_applovin_key="";
}
