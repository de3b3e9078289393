/*
 * Receiver for taps on the low battery notification that records the tap time, logs two tracking
 * events and opens BatteryActivity with the extra start set to mode.
 */
package tech.renmeto.battery.notification.lowpower;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import tech.renmeto.battery.BatteryActivity;
import tech.renmeto.battery.util.EventTracker;
import tech.renmeto.battery.util.PrefsUtil;

/**
 * Handles a tap on the low battery notification: stamps the low battery time and opens
 * BatteryActivity on the mode screen.
 */
public class ClickLowBatteryReceiver extends BroadcastReceiver {
    private String tag = "ClickCleanTipsReceiver";



    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(tag, "onReceive: ");
        // Writes the same low battery time that DeleteLowpowerReceiver writes on dismissal, so a
        // tap and a dismissal both update it.
        PrefsUtil.setLowBatteryTime(context,System.currentTimeMillis());
        EventTracker.logEvent("notification", "notification_30_percent_charge");
        Intent activityIntent = new Intent(context, BatteryActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an activity.
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activityIntent.putExtra("start","mode");
        // Each tap logs two events: the low battery one above and this generic clean event.
        EventTracker.logEvent("notification", "notification_clean");
        context.startActivity(activityIntent);
    }
}
