// Plain stand-in for the AppLovin SDK's AppLovinSdkUtils (not the real SDK).
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkUtils {
    public static AppLovinSdkSettings retrieveUserSettings(Context context) {
        return new AppLovinSdkSettings();
    }
}
