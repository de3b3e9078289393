/*
 * Decides from battery percent, charging state and temperature which reminder to show, and posts
 * each one under a fixed id on one shared channel. Each reminder is gated by its user switch in
 * PrefsUtil and by isDue on a stored time. The over-charged reminder also needs the full-charge
 * time stored in PrefsUtil, and it stamps its own time after posting. Taps and dismisses go to the
 * broadcast receivers, except the over-charged tap, which opens BatteryActivity.
 */
package tech.renmeto.battery.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import tech.renmeto.battery.BatteryActivity;
import tech.renmeto.battery.R;
import tech.renmeto.battery.notification.cpunotification.ClickCoolerReceiver;
import tech.renmeto.battery.notification.fullycharged.ClickFullyChargedReceiver;
import tech.renmeto.battery.notification.fullycharged.DeleteFullyChargedReceiver;
import tech.renmeto.battery.notification.lowpower.ClickLowBatteryReceiver;
import tech.renmeto.battery.notification.lowpower.DeleteLowpowerReceiver;
import tech.renmeto.battery.notification.overcharged.DeleteOverChargedReceiver;
import tech.renmeto.battery.notification.verylowpower.ClickVeryLowBatteryReceiver;
import tech.renmeto.battery.notification.verylowpower.DeleteVeryLowPowerReceiver;
import tech.renmeto.battery.service.BatteryService;
import tech.renmeto.battery.util.PrefsUtil;

/**
 * Posts the battery reminders. A reminder is not posted again while the time its receivers stamp
 * (on a tap or a dismiss; the over-charged one as it is posted) is less than
 * BatteryService.shortIntervalMs ago.
 */
public class ReminderNotifier {
    /**
     * The only channel id; every reminder is posted on it.
     */
    private static final String CHANNEL_ID = "battery_reminders";

    /**
     * Used as notification ids, so posting the same reminder again replaces the one still shown.
     */
    public static final int ID_LOW_BATTERY = 1;
    public static final int ID_VERY_LOW_BATTERY = 2;
    public static final int ID_FULLY_CHARGED = 3;
    public static final int ID_OVER_CHARGED = 4;
    public static final int ID_COOLER = 5;

    /** Ten minutes on the charger after the full charge is over-charging. */
    private static final long OVER_CHARGED_AFTER_MS = 10 * 60 * 1000;
    /**
     * onTemperatureChanged uses this inclusively: exactly 40 already counts as hot.
     */
    private static final float HOT_TEMPERATURE = 40f;

    /** Posts what the battery percent and charging state call for. */
    public static void onBatteryChanged(Context context, int level, boolean charging) {
        // At 10 or below only the very-low reminder is considered, even when it is not due. At 25
        // the low one is considered, and above 30 neither is.
        if (!charging && PrefsUtil.isLowBatteryEnabled(context)) {
            if (level <= 10) {
                if (isDue(PrefsUtil.getVeryLowBatteryTime(context))) {
                    post(context, ID_VERY_LOW_BATTERY, R.string.notification_very_low_battery,
                            broadcast(context, ClickVeryLowBatteryReceiver.class),
                            broadcast(context, DeleteVeryLowPowerReceiver.class));
                }
            } else if (level <= 30 && isDue(PrefsUtil.getLowBatteryTime(context))) {
                post(context, ID_LOW_BATTERY, R.string.notification_low_battery,
                        broadcast(context, ClickLowBatteryReceiver.class),
                        broadcast(context, DeleteLowpowerReceiver.class));
            }
        }
        // Only at exactly 100 while charging. The wait is measured from the cooler stamp.
        if (charging && level == 100 && PrefsUtil.isFullyChargedEnabled(context)
                && isDue(PrefsUtil.getCoolerTime(context))) {
            post(context, ID_FULLY_CHARGED, R.string.notification_fully_charged,
                    broadcast(context, ClickFullyChargedReceiver.class),
                    broadcast(context, DeleteFullyChargedReceiver.class));
        }
        // 0 means no full-charge time is stored. If it was stored at T, the reminder first
        // qualifies at T plus ten minutes.
        long fullChargedTime = PrefsUtil.getFullChargedTime(context);
        if (charging && fullChargedTime != 0
                && System.currentTimeMillis() - fullChargedTime >= OVER_CHARGED_AFTER_MS
                && PrefsUtil.isOverChargedEnabled(context) && isDue(PrefsUtil.getOverChargedTime(context))) {
            Intent open = new Intent(context, BatteryActivity.class);
            open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            open.putExtra("start", "charge");
            // The tap opens the charge view directly. ID_OVER_CHARGED doubles as the request code.
            post(context, ID_OVER_CHARGED, R.string.notification_over_charged,
                    PendingIntent.getActivity(context, ID_OVER_CHARGED, open, PendingIntent.FLAG_UPDATE_CURRENT),
                    broadcast(context, DeleteOverChargedReceiver.class));
            // Stamped here, not by a receiver, so isDue blocks a repeat on the next battery
            // change.
            PrefsUtil.setOverChargedTime(context, System.currentTimeMillis());
        }
    }

    /** Posts the cooler reminder when the battery is hot. */
    public static void onTemperatureChanged(Context context, float temperature) {
        // No delete intent, so dismissing the cooler reminder stamps nothing.
        if (temperature >= HOT_TEMPERATURE && isDue(PrefsUtil.getCoolerTime(context))) {
            post(context, ID_COOLER, R.string.notification_cooler,
                    broadcast(context, ClickCoolerReceiver.class), null);
        }
    }

    /**
     * A stamp of 0 makes the difference the whole current time, so a reminder never stamped is
     * due.
     */
    private static boolean isDue(long stampedTime) {
        return System.currentTimeMillis() - stampedTime >= BatteryService.shortIntervalMs;
    }

    private static PendingIntent broadcast(Context context, Class<?> receiver) {
        // Every intent uses request code 0. The receiver classes differ, so each gets its own
        // PendingIntent.
        return PendingIntent.getBroadcast(context, 0, new Intent(context, receiver),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static void post(Context context, int id, int textRes, PendingIntent tap, PendingIntent delete) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Runs on every post. Creating a channel that already exists keeps the user's settings for
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Only-alert-once keeps a replaced reminder that is still shown from sounding again.
        // Auto-cancel removes it when tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(textRes))
                .setContentIntent(tap)
                .setOnlyAlertOnce(true)
                .setAutoCancel(true);
        // When delete is null, no delete intent is set.
        if (delete != null) {
            builder.setDeleteIntent(delete);
        }
        manager.notify(id, builder.build());
    }
}
