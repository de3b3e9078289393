/*
 * Wraps a dynamically registered receiver for ACTION_BATTERY_CHANGED that passes each broadcast
 * intent to a BatteryListener. The constructor registers it with the given context, so each
 * instance must be paired with exactly one unregister() call, since unregistering twice makes
 * Android throw IllegalArgumentException.
 */
package tech.renmeto.battery.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class BatteryChangeReceiver {

    private Context context;
    private BroadcastReceiver receiver;
    private BatteryListener listener;

    //We have a event listener interface
    public interface BatteryListener {
        void onBatteryChanged(Intent intent);
    }

    /**
     * ACTION_BATTERY_CHANGED is sticky, so registering delivers the current battery state to the
     * listener soon after construction, not only on the next change.
     */
    public BatteryChangeReceiver(Context context, BatteryListener listener) {
        this.listener = listener;
        this.context = context;
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                switch(action) {
                    case Intent.ACTION_BATTERY_CHANGED:
                        // A null listener is allowed; broadcasts are then ignored.
                        if(listener!=null) {
                            listener.onBatteryChanged(intent);
                        }
                        break;
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        context.registerReceiver(receiver, filter);
    }

    public void unregister() {
        context.unregisterReceiver(receiver);
    }
}
