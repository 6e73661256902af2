/*
 * Turns off the cheetah network in Appodeal at startup, and installs MultiDex when the base
 * context is attached, before other app code runs.
 */
package com.pritavik.chatstories;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.appodeal.ads.Appodeal;
import com.pritavik.libraryblock.SkeletonBlockTemplate.SkeletonApplication;

public class App extends SkeletonApplication{
    public static final boolean DEBUG = false;

    @Override
    public void onCreate() {
        super.onCreate();
        Appodeal.disableNetwork(this, "cheetah");
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
