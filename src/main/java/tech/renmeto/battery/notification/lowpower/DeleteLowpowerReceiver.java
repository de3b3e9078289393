/*
 * Runs when the low battery notification is dismissed and stores the current time as the low
 * battery time, the same field the tap receiver writes.
 */
package tech.renmeto.battery.notification.lowpower;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import tech.renmeto.battery.util.PrefsUtil;

public class DeleteLowpowerReceiver extends BroadcastReceiver {
    private String tag = "DeleteLowpowerReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(tag, "onReceive: ");
        PrefsUtil.setLowBatteryTime(context,System.currentTimeMillis());
    }
}
