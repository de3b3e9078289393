/*
 * Handles a tap on the fully charged notification by stamping the current time through
 * setCoolerTime, logging a tracking event and opening BatteryActivity with the extra start set to
 * charge.
 */
package tech.renmeto.battery.notification.fullycharged;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import tech.renmeto.battery.BatteryActivity;
import tech.renmeto.battery.util.EventTracker;
import tech.renmeto.battery.util.PrefsUtil;

public class ClickFullyChargedReceiver extends BroadcastReceiver {
    private String tag = "ClickCleanTipsReceiver";



    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(tag, "onReceive: ");
        PrefsUtil.setCoolerTime(context,System.currentTimeMillis());
        EventTracker.logEvent("notification", "notification_fully_charge");
        Intent activityIntent = new Intent(context, BatteryActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an activity.
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activityIntent.putExtra("start","charge");
        context.startActivity(activityIntent);
    }
}
