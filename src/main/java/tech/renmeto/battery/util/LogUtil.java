package tech.renmeto.battery.util;

import android.util.Log;

/**
 * Log helpers that accept a null message.
 */
public class LogUtil {

    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
