package tech.renmeto.battery.util;

import android.content.Context;
import android.util.Log;

/**
 * Records analytics events and screens. There is no analytics server here, so each one is logged.
 */
public class EventTracker {
    private static final String TAG = "EventTracker";
    private static String packageName;

    public static void init(Context context) {
        packageName = context.getPackageName();
    }

    public static void logEvent(String category, String action) {
        Log.i(TAG, packageName + " event: " + category + "/" + action);
    }

    public static void logEvent(String category, String action, String label) {
        Log.i(TAG, packageName + " event: " + category + "/" + action + "/" + label);
    }

    public static void logScreen(String screen) {
        Log.i(TAG, packageName + " screen: " + screen);
    }
}
