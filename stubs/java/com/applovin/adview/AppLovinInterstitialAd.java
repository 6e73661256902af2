// Plain stand-in for the AppLovin SDK's AppLovinInterstitialAd (not the real SDK): showing only logs.
package com.applovin.adview;

import android.app.Activity;
import android.util.Log;

import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAd {
    public static void show(AppLovinSdk sdk, Activity activity, String placement) {
        Log.d("applovin-stub", "interstitial shown by " + sdk + " placement=" + placement);
    }
}
