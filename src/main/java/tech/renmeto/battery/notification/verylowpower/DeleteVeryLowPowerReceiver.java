/*
 * Runs when the very low battery notification is dismissed and stores the current time as the very
 * low battery time, the field its tap receiver also writes.
 */
package tech.renmeto.battery.notification.verylowpower;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import tech.renmeto.battery.util.PrefsUtil;

public class DeleteVeryLowPowerReceiver extends BroadcastReceiver {
    private String tag = "DeleteVeryLowPowerReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(tag, "onReceive: ");
        PrefsUtil.setVeryLowBatteryTime(context,System.currentTimeMillis());
    }
}
