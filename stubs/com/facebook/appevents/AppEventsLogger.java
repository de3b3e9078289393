package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Facebook SDK's app-event logger (no measurement server here): each event and
 * app activation goes to the log.
 */
public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";
    private final String packageName;

    private AppEventsLogger(Context context) {
        packageName = context.getPackageName();
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(context);
    }

    public static void activateApp(Context context) {
        Log.d(TAG, "activateApp: " + context.getPackageName());
    }

    public static void deactivateApp(Context context) {
        Log.d(TAG, "deactivateApp: " + context.getPackageName());
    }

    public void logEvent(String eventName) {
        Log.d(TAG, packageName + " event: " + eventName);
    }
}
