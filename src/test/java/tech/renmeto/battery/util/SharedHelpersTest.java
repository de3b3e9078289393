/*
 * Robolectric tests of shared helpers, each on a fresh application context: battery percent and
 * charge-time estimates, the optimize-due interval, the double-click guard, and the notification
 * white list's saving to preferences. The white-list test resets the singleton and reads the
 * preferences file straight from disk, so each change must survive a reload.
 */
package tech.renmeto.battery.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.QueuedWork;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tech.renmeto.battery.animation.CleanerSettings;
import tech.renmeto.battery.cleannotification.NotificationWhiteList;
import tech.renmeto.battery.cooler.listener.SafeClickListener;
import tech.renmeto.battery.power.util.BatteryLevelCalculator;

@RunWith(RobolectricTestRunner.class)
public class SharedHelpersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void percentIsZeroWithoutScale() {
        // A zero scale must yield 0 rather than divide by zero; 150 of 200 gives 75.
        assertEquals(0, BatteryLevelCalculator.calculatePercent(50, 0));
        assertEquals(75, BatteryLevelCalculator.calculatePercent(150, 200));
    }

    @Test
    public void chargeTimeIsEstimatedFromThePercentLeftAndTheCharger() {
        // The charge rate is chosen by the plugged extra, so an AC intent and a USB intent should
        // give different times for the same 50 %.
        Intent wall = new Intent().putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC);
        // 50 % left at 90 s a percent: 1 h 15 min
        assertEquals("01", BatteryLevelCalculator.getChargeTimeHours(context, wall, 50));
        assertEquals("15", BatteryLevelCalculator.getChargeTimeMinutes(context, wall, 50));
        Intent usb = new Intent().putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB);
        // 50 % left at 180 s a percent: 2 h 30 min
        assertEquals("02", BatteryLevelCalculator.getChargeTimeHours(context, usb, 50));
        assertEquals("30", BatteryLevelCalculator.getChargeTimeMinutes(context, usb, 50));
    }

    @Test
    public void optimizeIsDueUntilDoneAndAgainAfterTheInterval() {
        // Nothing has been stored yet in this fresh context, so optimizing is due.
        assertTrue(CleanerSettings.shouldOptimize(context));
        PrefsUtil.setLastOptimizeTime(context, System.currentTimeMillis());
        assertFalse(CleanerSettings.shouldOptimize(context));
        // Setting the last run one second older than the interval makes it due again.
        PrefsUtil.setLastOptimizeTime(context, System.currentTimeMillis() - CleanerSettings.INTERVAL_MS - 1000);
        assertTrue(CleanerSettings.shouldOptimize(context));
    }

    @Test
    public void aFastSecondClickIsDropped() {
        final int[] clicks = {0};
        View view = new View(context);
        view.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                clicks[0]++;
            }
        });
        view.performClick();
        // This second click comes at the same clock time as the first, so the guard drops it.
        view.performClick();
        assertEquals(1, clicks[0]);
        // Advancing the paused main looper by one second also moves the clock the guard reads, so
        // the next click counts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        assertEquals(2, clicks[0]);
    }

    @Test
    public void whiteListChangedTwiceIsSavedBothTimes() throws Exception {
        freshWhiteList().addWhiteItem(context, "com.example.first");
        assertTrue(savedPreferences().contains("com.example.first"));
        // the second change starts from the set loaded back from the preferences
        freshWhiteList().addWhiteItem(context, "com.example.second");
        String saved = savedPreferences();
        // The saved text is the failure message, to show which package went missing.
        assertTrue(saved, saved.contains("com.example.first") && saved.contains("com.example.second"));
    }

    /** Drops the loaded white list, so the next one is loaded from the preferences. */
    private NotificationWhiteList freshWhiteList() throws Exception {
        // Clearing the static singleton field forces the next call to load the list from
        // preferences.
        Field instance = NotificationWhiteList.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return NotificationWhiteList.getInstance(context);
    }

    /** The preferences file as a fresh load reads it, once the pending writes reached it. */
    private String savedPreferences() throws Exception {
        // Waits for queued asynchronous preference writes to reach the file before reading it.
        QueuedWork.waitToFinish();
        File file = new File(context.getDataDir(), "shared_prefs/battery_prefs.xml");
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
