package tech.renmeto.battery.daemon;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import tech.renmeto.battery.service.BatteryService;

/**
 * Started beside BatteryService to keep it running: it is sticky, so the system restarts it after
 * killing the process, and each start starts BatteryService again.
 */
public class DaemonService extends Service {

    public static void start(Context context) {
        context.startService(new Intent(context, DaemonService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        BatteryService.start(getApplicationContext());
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
