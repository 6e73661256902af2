// Plain stand-in for the Crashlytics SDK (not the real SDK): exceptions go to the log only.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final Crashlytics INSTANCE = new Crashlytics();

    public static Crashlytics getInstance() {
        return INSTANCE;
    }

    public static void logException(Throwable throwable) {
        Log.e("crashlytics-stub", "logException", throwable);
    }
}
