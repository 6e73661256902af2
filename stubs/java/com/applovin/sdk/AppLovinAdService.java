// Plain stand-in for the AppLovin SDK's AppLovinAdService (not the real SDK): an ad counts as
// preloaded once its SDK instance was initialized.
package com.applovin.sdk;

public class AppLovinAdService {
    private final AppLovinSdk sdk;

    AppLovinAdService(AppLovinSdk sdk) {
        this.sdk = sdk;
    }

    public boolean hasPreloadedAd(AppLovinAdSize size) {
        return sdk.isInitialized();
    }
}
