/*
 * Keeps one instance, bound to the application context, that reads the battery percent on demand;
 * nothing is registered and no state beyond the context is kept between calls.
 */
package tech.renmeto.battery.mode.system;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import tech.renmeto.battery.power.util.BatteryLevelCalculator;

/**
 * Reads the current battery percent from the sticky battery broadcast.
 */
public class BatteryLevelMonitor {

    private Context context;
    private static BatteryLevelMonitor instance;

    private BatteryLevelMonitor(Context context) {
        // The application context is stored so the singleton does not hold on to an activity
        // passed in.
        this.context = context.getApplicationContext();
    }

    public static BatteryLevelMonitor getInstance(Context context) {
        // Created on the first call; later calls reuse it and ignore the context they pass.
        if (instance == null) {
            instance = new BatteryLevelMonitor(context);
        }
        return instance;
    }

    /** The battery percent, 0 when no battery broadcast has been sent yet. */
    public int getLevel() {
        // With a null receiver this registers nothing and just returns the last sticky battery
        // broadcast.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return 0;
        }
        // Missing extras read as 0, and a 0 scale gives 0; for example level 45 of scale 100 gives
        // 45.
        return BatteryLevelCalculator.calculatePercent(battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0),
                battery.getIntExtra(BatteryManager.EXTRA_SCALE, 0));
    }
}
