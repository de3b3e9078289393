/*
 * Dismisses the deep-clean overlay when the system closes its dialogs or the screen turns off.
 * register adds this one receiver under two filters, and unregister removes it once, which drops
 * both. The registered flag stops it from unregistering a receiver that is not registered, which
 * Android rejects with an exception.
 */
package tech.renmeto.battery.windowmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class KeyWatcherBroadcastReceiver extends BroadcastReceiver {

    private boolean registered = false;

    public void register(Context context) {
        IntentFilter closeDialogsFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        IntentFilter screenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(this, closeDialogsFilter);
        context.registerReceiver(this, screenOffFilter);
        registered = true;
    }

    public void unregister(Context context) {
        if (registered) {
            registered = false;
            context.unregisterReceiver(this);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction()) || Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            DeepCleanOverlay.getInstance().dismiss();
        }
    }
}
