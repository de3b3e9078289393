/*
 * Starts BatteryService for every broadcast it receives, and only on BOOT_COMPLETED also resets
 * the clean tip, notify and remind times to 0.
 */
package tech.renmeto.battery.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import tech.renmeto.battery.service.BatteryService;
import tech.renmeto.battery.util.PrefsUtil;

public class BootCompletedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent gives a null action, so the service still starts but the three times are
        // left unchanged.
        String action = intent==null?null:intent.getAction();
        Log.d("BootCompletedReceiver", "onReceive: " + action);
        BatteryService.start(context);
        if (action!= null && action.equals(Intent.ACTION_BOOT_COMPLETED)){
            PrefsUtil.setCleanTipTime(context,0);
            PrefsUtil.setNotifyTime(context,0);
            PrefsUtil.setRemindTime(context,0);
        }
    }
}
