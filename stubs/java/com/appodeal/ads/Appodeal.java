// Plain stand-in for the Appodeal SDK (not the real SDK): no network, the interstitial is
// "loaded" as soon as the SDK is initialized and showing it just runs the callbacks.
package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class Appodeal {
    private static final String TAG = "appodeal-stub";

    private static boolean loaded = false;
    private static InterstitialCallbacks callbacks;

    public static void disableNetwork(Context context, String network) {
        Log.d(TAG, "disableNetwork " + network);
    }

    public static void disableLocationPermissionCheck() {
    }

    public static void initialize(Activity activity, String appKey, int adTypes) {
        Log.d(TAG, "initialize key=" + appKey + " types=" + adTypes);
        loaded = true;
        if (callbacks != null) {
            callbacks.onInterstitialLoaded(false);
        }
    }

    public static void setInterstitialCallbacks(InterstitialCallbacks interstitialCallbacks) {
        callbacks = interstitialCallbacks;
    }

    public static boolean isLoaded(int adTypes) {
        return loaded;
    }

    public static boolean show(Activity activity, int adTypes) {
        Log.d(TAG, "show types=" + adTypes);
        if (callbacks != null) {
            callbacks.onInterstitialShown();
            callbacks.onInterstitialClosed();
        }
        return true;
    }
}
