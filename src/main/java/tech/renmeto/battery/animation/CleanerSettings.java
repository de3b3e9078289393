package tech.renmeto.battery.animation;

import android.content.Context;

import tech.renmeto.battery.util.PrefsUtil;

/**
 * Decides when an optimize or a junk clean is due again: when none was done within INTERVAL_MS.
 */
public class CleanerSettings {
    /** 30 minutes. */
    public static final long INTERVAL_MS = 30 * 60 * 1000;

    public static boolean shouldOptimize(Context context) {
        return isDue(PrefsUtil.getLastOptimizeTime(context));
    }

    public static boolean shouldCleanJunk(Context context) {
        return isDue(PrefsUtil.getLastCleanTime(context));
    }

    private static boolean isDue(long lastTime) {
        return System.currentTimeMillis() - lastTime > INTERVAL_MS;
    }
}
