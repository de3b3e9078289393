/*
 * Runs when the fully charged notification is dismissed and stamps the current time through
 * setCoolerTime, the same value the cooler and fully charged tap receivers write.
 */
package tech.renmeto.battery.notification.fullycharged;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import tech.renmeto.battery.util.PrefsUtil;

public class DeleteFullyChargedReceiver extends BroadcastReceiver {
    private String tag = "DeleteFuChargedReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(tag, "onReceive: ");
        PrefsUtil.setCoolerTime(context,System.currentTimeMillis());
    }
}
