package tech.renmeto.battery.notification.verylowpower;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import tech.renmeto.battery.BatteryActivity;
import tech.renmeto.battery.util.EventTracker;
import tech.renmeto.battery.util.PrefsUtil;

/**
 * Handles a tap on the very low battery notification: stamps its time, tracks two events and opens
 * BatteryActivity on the mode screen.
 */
public class ClickVeryLowBatteryReceiver extends BroadcastReceiver {
    private String tag = "ClickCleanTipsReceiver";



    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(tag, "onReceive: ");
        PrefsUtil.setVeryLowBatteryTime(context,System.currentTimeMillis());
        EventTracker.logEvent("notification", "notification_10_percent_charge");
        Intent activityIntent = new Intent(context, BatteryActivity.class);
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Uses the same "mode" screen as the low battery tap.
        activityIntent.putExtra("start","mode");
        EventTracker.logEvent("notification", "notification_clean");
        context.startActivity(activityIntent);
    }
}
