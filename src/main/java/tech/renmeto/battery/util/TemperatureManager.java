package tech.renmeto.battery.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import tech.renmeto.battery.notification.ReminderNotifier;

/**
 * Follows the battery temperature: from every battery broadcast while registered, and from the
 * sticky broadcast on refresh(); a hot battery posts the cooler reminder.
 */
public class TemperatureManager {
    private static TemperatureManager instance;

    private final Context context;
    private float temperature;

    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            update(intent);
        }
    };

    private TemperatureManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized TemperatureManager getInstance(Context context) {
        if (instance == null) {
            instance = new TemperatureManager(context);
        }
        return instance;
    }

    public void register(Context context) {
        update(context.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)));
    }

    public void unregister(Context context) {
        context.unregisterReceiver(batteryReceiver);
    }

    /** Reads the temperature again from the sticky battery broadcast. */
    public void refresh() {
        update(context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)));
    }

    /** The last battery temperature read, in degrees Celsius; 0 before any battery broadcast. */
    public float getTemperature() {
        return temperature;
    }

    private void update(Intent battery) {
        if (battery == null) {
            return;
        }
        // the broadcast gives tenths of a degree
        temperature = battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f;
        ReminderNotifier.onTemperatureChanged(context, temperature);
    }
}
