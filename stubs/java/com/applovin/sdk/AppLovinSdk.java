// Plain stand-in for the AppLovin SDK (not the real SDK): one instance per key, no network.
package com.applovin.sdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class AppLovinSdk {
    private static final Map<String, AppLovinSdk> instances = new HashMap<String, AppLovinSdk>();

    private final String key;
    private final AppLovinAdService adService = new AppLovinAdService(this);
    private volatile boolean initialized = false;

    private AppLovinSdk(String key) {
        this.key = key;
    }

    public static synchronized AppLovinSdk getInstance(String key, AppLovinSdkSettings settings, Context context) {
        AppLovinSdk sdk = instances.get(key);
        if (sdk == null) {
            sdk = new AppLovinSdk(key);
            instances.put(key, sdk);
        }
        return sdk;
    }

    /**
     * This stub only sets a flag, at once; the real SDK initializes asynchronously.
     */
    public void initializeSdk() {
        initialized = true;
    }

    boolean isInitialized() {
        return initialized;
    }

    public AppLovinAdService getAdService() {
        return adService;
    }

    @Override
    public String toString() {
        return "AppLovinSdk[" + key + "]";
    }
}
