package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK entry point (an ad-measurement service not served here): it only
 * keeps the context it is initialised with.
 */
public final class FacebookSdk {
    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
