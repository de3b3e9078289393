/*
 * Reads and writes every setting, counter and timestamp of the app in one private
 * SharedPreferences file. Each public getter or setter passes a fixed key to a small private
 * helper, and that helper fetches the file by name on every call. Each write goes through apply(),
 * so a later read in the same process sees the new value at once while the disk write happens in
 * the background. A key that was never written reads as its getter's default. That default is -1
 * for the first launch time, true for the reminder toggles, the access dialog and notification
 * clean, General for the current mode, and false or 0 elsewhere. The custom power mode is spread
 * over one key per snapshot field plus a saved flag. getMyMode rebuilds a ModeSnapshot only when
 * that flag is set.
 */
package tech.renmeto.battery.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

import tech.renmeto.battery.mode.ModeManager;
import tech.renmeto.battery.mode.snapshot.ModeSnapshot;

/**
 * Every setting and timestamp of the app, kept in one SharedPreferences file. A value is always
 * read under the key it is written with.
 */
public class PrefsUtil {
    /**
     * Every value lives under this file name. Changing it starts an empty file, so every getter
     * would return its default.
     */
    private static final String PREFS_NAME = "battery_prefs";

    /**
     * These strings are the names stored on disk. Renaming one loses what was saved under the old
     * name, and its getter falls back to the default. Two constants with the same string would
     * share one stored value.
     */
    private static final String KEY_FIRST_LAUNCH_TIME = "first_launch_time";
    private static final String KEY_FULL_CHARGED_TIME = "full_charged_time";
    private static final String KEY_USAGE_TIME = "usage_time";
    private static final String KEY_LAST_CLEAN_TIME = "last_clean_time";
    private static final String KEY_LAST_OPTIMIZE_TIME = "last_optimize_time";
    private static final String KEY_LAST_COOL_TIME = "last_cool_time";
    private static final String KEY_OPTIMIZE_COUNT = "optimize_count";
    private static final String KEY_RATE_DIALOG_SHOW_COUNT = "rate_dialog_show_count";
    private static final String KEY_RATE_DIALOG_SHOWN = "rate_dialog_shown";
    private static final String KEY_JUNK_CLEAN_MENU_CLICKED = "junk_clean_menu_clicked";
    private static final String KEY_MODE_CLICKED = "mode_clicked";
    private static final String KEY_COOLER_CLICKED = "cooler_clicked";
    private static final String KEY_MAIN_PAGE_FLAG = "main_page_flag";
    private static final String KEY_DEEP_CLEAN_ON = "deep_clean_on";
    private static final String KEY_SHOW_ACCESS_DIALOG = "show_access_dialog";
    private static final String KEY_NOTIFICATION_CLEAN = "notification_clean_enabled";
    private static final String KEY_LOW_BATTERY_ENABLED = "low_battery_enabled";
    private static final String KEY_FULLY_CHARGED_ENABLED = "fully_charged_enabled";
    private static final String KEY_OVER_CHARGED_ENABLED = "over_charged_enabled";
    private static final String KEY_TEMP_UNIT_FAHRENHEIT = "temp_unit_fahrenheit";
    private static final String KEY_LOW_BATTERY_TIME = "low_battery_time";
    private static final String KEY_VERY_LOW_BATTERY_TIME = "very_low_battery_time";
    private static final String KEY_OVER_CHARGED_TIME = "over_charged_time";
    private static final String KEY_COOLER_TIME = "cooler_time";
    private static final String KEY_CLEAN_TIP_TIME = "clean_tip_time";
    private static final String KEY_NOTIFY_TIME = "notify_time";
    private static final String KEY_REMIND_TIME = "remind_time";

    /**
     * The file is looked up on each call, so the class keeps no state and any Context that reaches
     * the app's files will do.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The caller supplies the default, because a missing key means something different for each
     * value. For example, it is -1 for the first launch and 0 for the other times.
     */
    private static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    /**
     * A new editor is opened and applied for each value, so consecutive setter calls are separate
     * writes rather than one batch.
     */
    private static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    /**
     * Every int read through this helper defaults to 0. Counters therefore start at zero without
     * any first write.
     */
    private static int getInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    /**
     * Like putLong, this writes asynchronously with apply().
     */
    private static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /**
     * Boolean settings pass their own default here. The reminder toggles default to true and the
     * click flags default to false.
     */
    private static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    /**
     * The value is visible to getBoolean immediately after this returns, even before the disk
     * write finishes.
     */
    private static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /** -1 until the first launch is stored. */
    public static long getFirstLaunchTime(Context context) {
        // -1 lies below any stored time of 0 or more, so a caller can tell "never stored" from a
        // real timestamp.
        return getLong(context, KEY_FIRST_LAUNCH_TIME, -1L);
    }

    public static void setFirstLaunchTime(Context context, long time) {
        putLong(context, KEY_FIRST_LAUNCH_TIME, time);
    }

    /** The first moment a full charge was reached while plugged in, 0 when not at full charge. */
    public static long getFullChargedTime(Context context) {
        // 0 doubles as "not at full charge", so setting 0 clears a stored time.
        return getLong(context, KEY_FULL_CHARGED_TIME, 0);
    }

    public static void setFullChargedTime(Context context, long time) {
        putLong(context, KEY_FULL_CHARGED_TIME, time);
    }

    /** The last usage time estimate in milliseconds. */
    public static long getUsageTime(Context context) {
        // Before any estimate is saved this reads 0.
        return getLong(context, KEY_USAGE_TIME, 0);
    }

    public static void saveUsageTime(Context context, long time) {
        putLong(context, KEY_USAGE_TIME, time);
    }

    public static long getLastCleanTime(Context context) {
        return getLong(context, KEY_LAST_CLEAN_TIME, 0);
    }

    public static void setLastCleanTime(Context context, long time) {
        putLong(context, KEY_LAST_CLEAN_TIME, time);
    }

    public static long getLastOptimizeTime(Context context) {
        return getLong(context, KEY_LAST_OPTIMIZE_TIME, 0);
    }

    public static void setLastOptimizeTime(Context context, long time) {
        putLong(context, KEY_LAST_OPTIMIZE_TIME, time);
    }

    public static long getLastCoolTime(Context context) {
        return getLong(context, KEY_LAST_COOL_TIME, 0);
    }

    public static void saveLastCoolTime(Context context, long time) {
        putLong(context, KEY_LAST_COOL_TIME, time);
    }

    public static int getOptimizeCount(Context context) {
        // 0 until setOptimizeCount stores a count. Incrementing is left to the caller, which must
        // read, add and write.
        return getInt(context, KEY_OPTIMIZE_COUNT);
    }

    public static void setOptimizeCount(Context context, int count) {
        putInt(context, KEY_OPTIMIZE_COUNT, count);
    }

    public static int getRateDialogShowCount(Context context) {
        return getInt(context, KEY_RATE_DIALOG_SHOW_COUNT);
    }

    public static void setRateDialogShowCount(Context context, int count) {
        putInt(context, KEY_RATE_DIALOG_SHOW_COUNT, count);
    }

    /** True once the rate dialog has been shown and closed. */
    public static boolean isRated(Context context) {
        // This reads the flag that setRateDialogShown writes. The key and setter names differ from
        // this getter's name.
        return getBoolean(context, KEY_RATE_DIALOG_SHOWN, false);
    }

    public static void setRateDialogShown(Context context, boolean shown) {
        putBoolean(context, KEY_RATE_DIALOG_SHOWN, shown);
    }

    /** True once the junk cleaner was opened from the menu, which hides the red dots. */
    public static boolean isRedPointHidden(Context context) {
        // This reads the flag that setJunkCleanMenuClicked writes. Once true, it stays true until
        // false is written again.
        return getBoolean(context, KEY_JUNK_CLEAN_MENU_CLICKED, false);
    }

    public static void setJunkCleanMenuClicked(Context context, boolean clicked) {
        putBoolean(context, KEY_JUNK_CLEAN_MENU_CLICKED, clicked);
    }

    public static void setModeClicked(Context context, boolean clicked) {
        putBoolean(context, KEY_MODE_CLICKED, clicked);
    }

    public static void setCoolerClicked(Context context, boolean clicked) {
        putBoolean(context, KEY_COOLER_CLICKED, clicked);
    }

    public static void setMainPageFlag(Context context, boolean flag) {
        putBoolean(context, KEY_MAIN_PAGE_FLAG, flag);
    }

    public static boolean isDeepCleanOn(Context context) {
        return getBoolean(context, KEY_DEEP_CLEAN_ON, false);
    }

    public static void setDeepCleanOn(Context context, boolean on) {
        putBoolean(context, KEY_DEEP_CLEAN_ON, on);
    }

    public static boolean shouldShowAccessDialog(Context context) {
        // Defaults to true, so the dialog is offered on a fresh install until false is stored.
        return getBoolean(context, KEY_SHOW_ACCESS_DIALOG, true);
    }

    public static void setShouldShowAccessDialog(Context context, boolean show) {
        putBoolean(context, KEY_SHOW_ACCESS_DIALOG, show);
    }

    /** Nothing turns it off, so the white list is never masked. */
    public static boolean isNotificationCleanEnabled(Context context) {
        return getBoolean(context, KEY_NOTIFICATION_CLEAN, true);
    }

    public static boolean isLowBatteryEnabled(Context context) {
        // The low battery reminder is on until the user turns it off.
        return getBoolean(context, KEY_LOW_BATTERY_ENABLED, true);
    }

    public static void setLowBatteryEnabled(Context context, boolean enabled) {
        putBoolean(context, KEY_LOW_BATTERY_ENABLED, enabled);
    }

    public static boolean isFullyChargedEnabled(Context context) {
        // Defaults to true, like the other reminder toggles.
        return getBoolean(context, KEY_FULLY_CHARGED_ENABLED, true);
    }

    public static void setFullyChargedEnabled(Context context, boolean enabled) {
        putBoolean(context, KEY_FULLY_CHARGED_ENABLED, enabled);
    }

    public static boolean isOverChargedEnabled(Context context) {
        // Defaults to true, like the other reminder toggles.
        return getBoolean(context, KEY_OVER_CHARGED_ENABLED, true);
    }

    public static void setOverChargedEnabled(Context context, boolean enabled) {
        putBoolean(context, KEY_OVER_CHARGED_ENABLED, enabled);
    }

    public static boolean isTempUnitFahrenheit(Context context) {
        // False, meaning Celsius, unless Fahrenheit was chosen.
        return getBoolean(context, KEY_TEMP_UNIT_FAHRENHEIT, false);
    }

    public static void setTempUnitFahrenheit(Context context, boolean fahrenheit) {
        putBoolean(context, KEY_TEMP_UNIT_FAHRENHEIT, fahrenheit);
    }

    public static long getLowBatteryTime(Context context) {
        return getLong(context, KEY_LOW_BATTERY_TIME, 0);
    }

    public static void setLowBatteryTime(Context context, long time) {
        putLong(context, KEY_LOW_BATTERY_TIME, time);
    }

    public static long getVeryLowBatteryTime(Context context) {
        return getLong(context, KEY_VERY_LOW_BATTERY_TIME, 0);
    }

    public static void setVeryLowBatteryTime(Context context, long time) {
        putLong(context, KEY_VERY_LOW_BATTERY_TIME, time);
    }

    public static long getOverChargedTime(Context context) {
        return getLong(context, KEY_OVER_CHARGED_TIME, 0);
    }

    public static void setOverChargedTime(Context context, long time) {
        putLong(context, KEY_OVER_CHARGED_TIME, time);
    }

    public static long getCoolerTime(Context context) {
        return getLong(context, KEY_COOLER_TIME, 0);
    }

    public static void setCoolerTime(Context context, long time) {
        putLong(context, KEY_COOLER_TIME, time);
    }

    public static void setCleanTipTime(Context context, long time) {
        putLong(context, KEY_CLEAN_TIP_TIME, time);
    }

    public static void setNotifyTime(Context context, long time) {
        putLong(context, KEY_NOTIFY_TIME, time);
    }

    public static void setRemindTime(Context context, long time) {
        putLong(context, KEY_REMIND_TIME, time);
    }

    /** Returns a copy of the stored set (or of the default), which the caller may change. */
    public static Set<String> getStringSet(Context context, String key, Set<String> defValues) {
        // The set SharedPreferences returns must not be modified, so it is copied. The result is
        // null only when the key is absent and defValues is null.
        Set<String> values = prefs(context).getStringSet(key, defValues);
        return values == null ? null : new HashSet<>(values);
    }

    /** Stores a copy, so later changes to the caller's set are saved by the next call. */
    public static void putStringSet(Context context, String key, Set<String> values) {
        // values must not be null, because the HashSet copy throws NullPointerException. Copying
        // keeps the stored set apart from the caller's instance.
        prefs(context).edit().putStringSet(key, new HashSet<>(values)).apply();
    }

    // Power modes (ModeActivity, MyModeSettingsActivity): the current mode and the custom snapshot,
    // stored field by field; KEY_MY_MODE_SAVED tells whether one was saved.
    private static final String KEY_CURRENT_MODE = "current_mode";
    /**
     * Set only by saveMyMode. getMyMode checks it before reading any field key.
     */
    private static final String KEY_MY_MODE_SAVED = "my_mode_saved";
    /**
     * The field keys below map one to one onto ModeSnapshot fields. A new snapshot field needs a
     * key here and a line in both getMyMode and saveMyMode.
     */
    private static final String KEY_MY_MODE_WIFI = "my_mode_wifi";
    private static final String KEY_MY_MODE_BLUETOOTH = "my_mode_bluetooth";
    private static final String KEY_MY_MODE_MOBILE_DATA = "my_mode_mobile_data";
    private static final String KEY_MY_MODE_HAPTIC = "my_mode_haptic";
    private static final String KEY_MY_MODE_AUTO_BRIGHTNESS = "my_mode_auto_brightness";
    private static final String KEY_MY_MODE_SILENT = "my_mode_silent";
    private static final String KEY_MY_MODE_POWER_SAVE = "my_mode_power_save";
    private static final String KEY_MY_MODE_SYNC = "my_mode_sync";
    private static final String KEY_MY_MODE_VIBRATE = "my_mode_vibrate";
    private static final String KEY_MY_MODE_SCREEN_TIMEOUT = "my_mode_screen_timeout";
    private static final String KEY_MY_MODE_MEDIA_VOLUME = "my_mode_media_volume";
    private static final String KEY_MY_MODE_RING_VOLUME = "my_mode_ring_volume";
    private static final String KEY_MY_MODE_BRIGHTNESS = "my_mode_brightness";

    /** The id of the mode last applied (ModeManager.MODE_*), General until one is chosen. */
    public static int getCurrentMode(Context context) {
        // This reads prefs directly instead of through getInt, because getInt's default is fixed
        // at 0 and this default is ModeManager.MODE_GENERAL.
        return prefs(context).getInt(KEY_CURRENT_MODE, ModeManager.MODE_GENERAL);
    }

    public static void setCurrentMode(Context context, int mode) {
        // The mode id is stored as given; nothing checks it against the ModeManager constants.
        putInt(context, KEY_CURRENT_MODE, mode);
    }

    /** The saved custom mode, null when none has been saved yet. */
    public static ModeSnapshot getMyMode(Context context) {
        // One SharedPreferences instance serves all fourteen reads.
        SharedPreferences p = prefs(context);
        // Without this check, a mode that was never saved would come back as a snapshot of all
        // false and 0 values instead of null.
        if (!p.getBoolean(KEY_MY_MODE_SAVED, false)) {
            return null;
        }
        // A field key missing while the flag is set reads as false or 0.
        ModeSnapshot snapshot = new ModeSnapshot();
        snapshot.wifiEnabled = p.getBoolean(KEY_MY_MODE_WIFI, false);
        snapshot.bluetoothEnabled = p.getBoolean(KEY_MY_MODE_BLUETOOTH, false);
        snapshot.mobileDataEnabled = p.getBoolean(KEY_MY_MODE_MOBILE_DATA, false);
        snapshot.hapticEnabled = p.getBoolean(KEY_MY_MODE_HAPTIC, false);
        snapshot.autoBrightnessEnabled = p.getBoolean(KEY_MY_MODE_AUTO_BRIGHTNESS, false);
        snapshot.silentModeEnabled = p.getBoolean(KEY_MY_MODE_SILENT, false);
        snapshot.powerSaveEnabled = p.getBoolean(KEY_MY_MODE_POWER_SAVE, false);
        snapshot.syncEnabled = p.getBoolean(KEY_MY_MODE_SYNC, false);
        snapshot.vibrateEnabled = p.getBoolean(KEY_MY_MODE_VIBRATE, false);
        snapshot.screenTimeout = p.getInt(KEY_MY_MODE_SCREEN_TIMEOUT, 0);
        snapshot.mediaVolume = p.getInt(KEY_MY_MODE_MEDIA_VOLUME, 0);
        snapshot.ringVolume = p.getInt(KEY_MY_MODE_RING_VOLUME, 0);
        snapshot.brightness = p.getInt(KEY_MY_MODE_BRIGHTNESS, 0);
        return snapshot;
    }

    public static void saveMyMode(Context context, ModeSnapshot snapshot) {
        // The flag and all thirteen fields go in one editor and one apply(), so they change
        // together in memory. A reader never sees the flag set with fields from an older save.
        // snapshot must be non-null.
        prefs(context).edit()
                .putBoolean(KEY_MY_MODE_SAVED, true)
                .putBoolean(KEY_MY_MODE_WIFI, snapshot.wifiEnabled)
                .putBoolean(KEY_MY_MODE_BLUETOOTH, snapshot.bluetoothEnabled)
                .putBoolean(KEY_MY_MODE_MOBILE_DATA, snapshot.mobileDataEnabled)
                .putBoolean(KEY_MY_MODE_HAPTIC, snapshot.hapticEnabled)
                .putBoolean(KEY_MY_MODE_AUTO_BRIGHTNESS, snapshot.autoBrightnessEnabled)
                .putBoolean(KEY_MY_MODE_SILENT, snapshot.silentModeEnabled)
                .putBoolean(KEY_MY_MODE_POWER_SAVE, snapshot.powerSaveEnabled)
                .putBoolean(KEY_MY_MODE_SYNC, snapshot.syncEnabled)
                .putBoolean(KEY_MY_MODE_VIBRATE, snapshot.vibrateEnabled)
                .putInt(KEY_MY_MODE_SCREEN_TIMEOUT, snapshot.screenTimeout)
                .putInt(KEY_MY_MODE_MEDIA_VOLUME, snapshot.mediaVolume)
                .putInt(KEY_MY_MODE_RING_VOLUME, snapshot.ringVolume)
                .putInt(KEY_MY_MODE_BRIGHTNESS, snapshot.brightness)
                .apply();
    }
}
