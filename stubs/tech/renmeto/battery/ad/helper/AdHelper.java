package tech.renmeto.battery.ad.helper;

import android.content.Context;

/**
 * Stand-in for the ad service helper: there is no ad service here, so an ad is never ready.
 */
public final class AdHelper {
    private AdHelper() {
    }

    public static boolean isAdReady(Context context) {
        return false;
    }
}
