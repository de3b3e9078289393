/*
 * Tests BatteryService by sending sticky ACTION_BATTERY_CHANGED broadcasts through battery, idling
 * the main looper, then reading posted notifications from the NotificationManager shadow and
 * timestamps stored through PrefsUtil. Each test gets a newly created service after
 * TemperatureManager's static instance is cleared, and tearDown destroys the current one, so a
 * test that destroys it must build another before it ends. Reminder timing is steered by writing
 * stored timestamps directly, such as a full-charge time 11 minutes in the past.
 */
package tech.renmeto.battery.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import tech.renmeto.battery.BatteryActivity;
import tech.renmeto.battery.HealthyChargeActivity;
import tech.renmeto.battery.R;
import tech.renmeto.battery.notification.ReminderNotifier;
import tech.renmeto.battery.util.PrefsUtil;
import tech.renmeto.battery.util.TemperatureManager;

@RunWith(RobolectricTestRunner.class)
public class BatteryServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reassigned in two tests; tearDown destroys whichever controller is current.
     */
    private ServiceController<BatteryService> service;

    @Before
    public void setUp() throws Exception {
        // the manager is one per process: a new one for this test's application
        Field instance = TemperatureManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Only create is run; the broadcasts sent by each test are what drive the service.
        service = Robolectric.buildService(BatteryService.class).create();
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    @Test
    public void fullChargeTimeIsStoredAtFullChargeAndClearedWhenUnplugged() {
        // Reaching 100 while charging stamps the full-charge time; stored > 0 shows it was
        // written.
        battery(100, BatteryManager.BATTERY_STATUS_CHARGING, 300);
        long stored = PrefsUtil.getFullChargedTime(app);
        assertTrue(stored > 0);
        // the charge screen counts the trickle charge down from it
        HealthyChargeActivity charge = Robolectric.buildActivity(HealthyChargeActivity.class).setup().get();
        assertEquals(app.getString(R.string.trickle_charging_time),
                ((TextView) charge.findViewById(R.id.time_left_des)).getText().toString());
        assertEquals("10", ((TextView) charge.findViewById(R.id.left_time_mins_value)).getText().toString());
        // Status FULL at 100 keeps the first stamp rather than writing a new one.
        battery(100, BatteryManager.BATTERY_STATUS_FULL, 300);
        assertEquals(stored, PrefsUtil.getFullChargedTime(app));
        battery(100, BatteryManager.BATTERY_STATUS_DISCHARGING, 300);
        // Discharging clears the stamp back to 0.
        assertEquals(0, PrefsUtil.getFullChargedTime(app));
    }

    @Test
    public void eachReminderIsPostedOnItsBatteryState() {
        // At 25 % only the low reminder is posted; 8 % adds the very-low one.
        battery(25, BatteryManager.BATTERY_STATUS_DISCHARGING, 300);
        assertNotNull(notification(ReminderNotifier.ID_LOW_BATTERY));
        assertNull(notification(ReminderNotifier.ID_VERY_LOW_BATTERY));
        battery(8, BatteryManager.BATTERY_STATUS_DISCHARGING, 300);
        assertNotNull(notification(ReminderNotifier.ID_VERY_LOW_BATTERY));
        // 100 while charging posts fully charged but not over-charged.
        battery(100, BatteryManager.BATTERY_STATUS_CHARGING, 300);
        assertNotNull(notification(ReminderNotifier.ID_FULLY_CHARGED));
        assertNull(notification(ReminderNotifier.ID_OVER_CHARGED));
        // The stamp 11 minutes back makes the next FULL broadcast post the over-charged reminder.
        PrefsUtil.setFullChargedTime(app, System.currentTimeMillis() - 11 * 60 * 1000);
        battery(100, BatteryManager.BATTERY_STATUS_FULL, 300);
        assertNotNull(notification(ReminderNotifier.ID_OVER_CHARGED));
        assertNull(notification(ReminderNotifier.ID_COOLER));
        // 410 tenths, 41.0 °C, posts the cooler reminder where 300, 30.0 °C, did not.
        battery(100, BatteryManager.BATTERY_STATUS_FULL, 410);
        assertNotNull(notification(ReminderNotifier.ID_COOLER));
    }

    @Test
    public void noReminderWithItsSwitchOffOrWithinTheInterval() throws Exception {
        PrefsUtil.setLowBatteryEnabled(app, false);
        // With the low-battery switch off, even 8 % posts nothing.
        battery(8, BatteryManager.BATTERY_STATUS_DISCHARGING, 300);
        assertNull(notification(ReminderNotifier.ID_VERY_LOW_BATTERY));
        PrefsUtil.setLowBatteryEnabled(app, true);
        // dismissed a minute ago
        PrefsUtil.setVeryLowBatteryTime(app, System.currentTimeMillis() - 60 * 1000);
        // The very-low stamp a minute old holds the reminder back even at 7 %.
        battery(7, BatteryManager.BATTERY_STATUS_DISCHARGING, 300);
        assertNull(notification(ReminderNotifier.ID_VERY_LOW_BATTERY));
        PrefsUtil.setFullyChargedEnabled(app, false);
        PrefsUtil.setOverChargedEnabled(app, false);
        // With both switches off, this 11-minute-old stamp that would otherwise post over-charged
        // posts nothing.
        PrefsUtil.setFullChargedTime(app, System.currentTimeMillis() - 11 * 60 * 1000);
        battery(100, BatteryManager.BATTERY_STATUS_FULL, 300);
        assertNull(notification(ReminderNotifier.ID_FULLY_CHARGED));
        assertNull(notification(ReminderNotifier.ID_OVER_CHARGED));

        // a swiped low reminder stays away after the service is created again
        battery(25, BatteryManager.BATTERY_STATUS_DISCHARGING, 300);
        // Sending the delete intent stands for a swipe; cancelAll empties the shadow, and the
        // service is rebuilt, so the absence at 23 % shows the dismissal outlives the service
        // instance.
        notification(ReminderNotifier.ID_LOW_BATTERY).deleteIntent.send();
        manager().cancelAll();
        service.destroy();
        service = Robolectric.buildService(BatteryService.class).create();
        battery(23, BatteryManager.BATTERY_STATUS_DISCHARGING, 300);
        assertNull(notification(ReminderNotifier.ID_LOW_BATTERY));
    }

    @Test
    public void tappingAReminderOpensItsScreen() throws Exception {
        battery(25, BatteryManager.BATTERY_STATUS_DISCHARGING, 300);
        notification(ReminderNotifier.ID_LOW_BATTERY).contentIntent.send();
        // The content intent's start is delivered on the main looper, so it is idled before the
        // started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(BatteryActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("mode", started.getStringExtra("start"));
        // the tap stamps the reminder, so it is not posted again at once
        assertTrue(System.currentTimeMillis() - PrefsUtil.getLowBatteryTime(app) < 60 * 1000);

        // The same steps for the over-charged reminder open the screen with start "charge".
        PrefsUtil.setFullChargedTime(app, System.currentTimeMillis() - 11 * 60 * 1000);
        battery(100, BatteryManager.BATTERY_STATUS_FULL, 300);
        notification(ReminderNotifier.ID_OVER_CHARGED).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("charge", shadowOf(app).getNextStartedActivity().getStringExtra("start"));
        manager().cancelAll();
        // After cancelAll the same broadcast posts nothing, because the tap's stamp holds the
        // over-charged reminder back too.
        battery(100, BatteryManager.BATTERY_STATUS_FULL, 300);
        assertNull(notification(ReminderNotifier.ID_OVER_CHARGED));
    }

    @Test
    public void bootStartsTheService() {
        service.destroy();
        // The service is destroyed and the started list cleared so the only service seen is the
        // one the boot broadcast starts.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BatteryService.class.getName(), started.getComponent().getClassName());
        // Rebuilt so tearDown has a created service to destroy.
        service = Robolectric.buildService(BatteryService.class).create();
    }

    private void battery(int level, int status, int tenthsOfDegree) {
        // Scale is fixed at 100 so level is the percentage directly.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, tenthsOfDegree));
        // Idling delivers the broadcast to registered receivers before the caller reads
        // notifications or stored values.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification notification(int id) {
        // null when no notification with that id is posted, which the assertNull checks rely on.
        return shadowOf(manager()).getNotification(id);
    }

    private NotificationManager manager() {
        return app.getSystemService(NotificationManager.class);
    }
}
