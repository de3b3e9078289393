/*
 * Runs when the over charged notification is dismissed and stores the current time through
 * PrefsUtil.setOverChargedTime, with nothing else done.
 */
package tech.renmeto.battery.notification.overcharged;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import tech.renmeto.battery.util.PrefsUtil;

public class DeleteOverChargedReceiver extends BroadcastReceiver {
    private String tag = "DeleteOverChargedReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(tag, "onReceive: ");
        PrefsUtil.setOverChargedTime(context,System.currentTimeMillis());
    }
}
