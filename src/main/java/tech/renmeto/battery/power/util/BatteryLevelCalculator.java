package tech.renmeto.battery.power.util;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import tech.renmeto.battery.util.CoolerUtils;

/**
 * Turns the battery broadcast's level and scale into a percent, and estimates the time to a full
 * charge from the percent still to charge and the kind of charger.
 */
public class BatteryLevelCalculator {
    /** Time to charge one percent on a wall charger, on USB and on a wireless pad. */
    private static final long AC_MILLIS_PER_PERCENT = 90 * 1000;
    private static final long USB_MILLIS_PER_PERCENT = 180 * 1000;
    private static final long WIRELESS_MILLIS_PER_PERCENT = 150 * 1000;

    /** level * 100 / scale, or 0 when the scale is 0 (missing). */
    public static int calculatePercent(int level, int scale) {
        if (scale == 0) {
            return 0;
        }
        return level * 100 / scale;
    }

    /** Whole hours to a full charge, as two digits. */
    public static String getChargeTimeHours(Context context, Intent battery, int percent) {
        return CoolerUtils.formatHours(getChargeTimeMillis(battery, percent));
    }

    /** Minutes after the whole hours to a full charge, as two digits. */
    public static String getChargeTimeMinutes(Context context, Intent battery, int percent) {
        return CoolerUtils.formatMinutes(getChargeTimeMillis(battery, percent));
    }

    private static long getChargeTimeMillis(Intent battery, int percent) {
        long millisPerPercent;
        switch (battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)) {
            case BatteryManager.BATTERY_PLUGGED_USB:
                millisPerPercent = USB_MILLIS_PER_PERCENT;
                break;
            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                millisPerPercent = WIRELESS_MILLIS_PER_PERCENT;
                break;
            default:
                millisPerPercent = AC_MILLIS_PER_PERCENT;
                break;
        }
        return Math.max(0, 100 - percent) * millisPerPercent;
    }
}
