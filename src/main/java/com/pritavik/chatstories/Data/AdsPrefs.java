/*
 * Gates ad display: general ads need more than 20 recorded next-clicks, and interstitials need
 * more than five minutes since the last one was shown.
 */
package com.pritavik.chatstories.Data;

import android.content.Context;

import com.pritavik.augment_lib.Ads.Ads;
import com.pritavik.chatstories.StoryScreen.model.StoryFragmentModel;

public class AdsPrefs {



        public static boolean allowShowAds(Context context){
                int clicks = StoryFragmentModel.getTotalNextClicks(context);
                return clicks > 20;
        }
        public static boolean allowShowInterstitials(Context context){
                long last_shown = Ads.getLastShownInterstitialTS(context);
                // 300000 ms is five minutes, so an interstitial shown 200 s ago blocks another and
                // one shown 301 s ago allows it.
                long delay = 300000;
                return (System.currentTimeMillis() - last_shown > delay);
        }



}
