/*
 * Exercises the power mode screens against Robolectric's settings, audio, Wi-Fi, Bluetooth and
 * app-ops shadows. Before each test the controller singletons are reset by reflection and this
 * instance is registered on the default EventBus, so events counts the UsageTimeChangeEvent posts
 * a mode change makes; tearDown unregisters it. Taps go through click, which idles the main looper
 * after performClick, and results are read back from Settings.System, the audio and radio shadows,
 * and each check image's drawable resource.
 */
package tech.renmeto.battery.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.AppOpsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import tech.renmeto.battery.R;
import tech.renmeto.battery.event.model.UsageTimeChangeEvent;
import tech.renmeto.battery.mode.system.AudioController;
import tech.renmeto.battery.mode.system.HapticController;
import tech.renmeto.battery.mode.system.ScreenTimeoutController;
import tech.renmeto.battery.mode.system.WifiController;
import tech.renmeto.battery.util.PrefsUtil;

/**
 * The power mode screens: presets written to the system settings, the write-settings guard, and
 * the custom mode saved in MyModeSettingsActivity and applied by the My mode row.
 */
@RunWith(RobolectricTestRunner.class)
public class ModeActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance per test method, so this starts at 0 in each test.
     */
    private int events;

    /**
     * EventBus's default delivery runs on the posting thread, so events is already updated when a
     * click returns.
     */
    @Subscribe
    public void onUsageTimeChange(UsageTimeChangeEvent event) {
        events++;
    }

    /** The controllers keep the first test's context; give them this test's one. */
    @Before
    public void setUp() throws Exception {
        for (Class<?> c : new Class<?>[]{AudioController.class, HapticController.class,
                ScreenTimeoutController.class, WifiController.class}) {
            // Each class must declare a static field named instance, or getDeclaredField throws
            // NoSuchFieldException; null makes the next lookup create a fresh one.
            java.lang.reflect.Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // The default bus is process-wide, so without the unregister in tearDown earlier test
        // instances would keep receiving and counting events.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void presetsWriteTheSystemSettingsAndMoveTheCheck() {
        // A fresh screen with no mode chosen marks General as current.
        Activity activity = Robolectric.buildActivity(ModeActivity.class).setup().get();
        assertChecked(activity, R.id.general_mode_check);
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi on and ring and music at 5 and 8 are set first so the later switch back to General
        // can be checked against them.
        wifi.setWifiEnabled(true);
        audio().setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        audio().setStreamVolume(AudioManager.STREAM_MUSIC, 8, 0);

        click(activity, R.id.battery_save_mode);
        // Battery saving writes a 30000 ms timeout, haptics off and manual brightness at 51, which
        // is 20 % of 255, the figure its menu dialog states.
        assertSystem(30000, 0, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        assertEquals(51, setting(Settings.System.SCREEN_BRIGHTNESS));
        assertFalse(wifi.isWifiEnabled());
        assertChecked(activity, R.id.battery_mode_check);
        assertEquals(ModeManager.MODE_BATTERY_SAVING, PrefsUtil.getCurrentMode(context));
        // One event per applied mode.
        assertEquals(1, events);

        // Bluetooth is turned on so sleep mode switching it off can be seen.
        BluetoothAdapter.getDefaultAdapter().enable();
        click(activity, R.id.sleep_mode);
        assertSystem(15000, 0, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        // Sleep sets brightness 0 and a silent ringer and turns Bluetooth off.
        assertEquals(0, setting(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio().getRingerMode());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertChecked(activity, R.id.sleep_mode_check);

        click(activity, R.id.general_mode);
        // General writes 60000 ms, haptics on and automatic brightness, and Wi-Fi is on again.
        assertSystem(60000, 1, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        assertTrue(wifi.isWifiEnabled());
        assertChecked(activity, R.id.general_mode_check);
        // Three events: battery saving, sleep and general.
        assertEquals(3, events);
        // The ring and music volumes read 5 and 8 again after the three changes.
        assertEquals(5, audio().getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(8, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void withoutWriteSettingsATapOpensTheGrantScreen() {
        // A known 60000 ms timeout is written first so the test can show the refused tap left it
        // as it was.
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        // MODE_ERRORED for the write-settings op makes this app unable to write system settings.
        shadowOf((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), context.getPackageName(),
                AppOpsManager.MODE_ERRORED);
        Activity activity = Robolectric.buildActivity(ModeActivity.class).setup().get();

        click(activity, R.id.battery_save_mode);
        // Instead of applying the preset, the tap opens the write-settings grant screen for this
        // package's URI; the timeout, the check and the event count stay unchanged.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, next.getAction());
        assertEquals("package:" + context.getPackageName(), next.getDataString());
        assertEquals(60000, setting(Settings.System.SCREEN_OFF_TIMEOUT));
        assertChecked(activity, R.id.general_mode_check);
        assertEquals(0, events);
    }

    @Test
    public void myModeIsEditedSavedAndApplied() {
        // Haptics on and automatic brightness are the starting state, so the saved custom mode's
        // opposite values show when applied.
        Settings.System.putInt(context.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 1);
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        Activity modes = Robolectric.buildActivity(ModeActivity.class).setup().get();

        // nothing saved yet: the row opens the settings screen and applies nothing
        click(modes, R.id.my_mode);
        // With no custom mode saved, the row opens the settings screen instead of applying
        // anything.
        Intent next = shadowOf(modes).getNextStartedActivity();
        assertEquals(MyModeSettingsActivity.class.getName(), next.getComponent().getClassName());
        assertNull(PrefsUtil.getMyMode(context));
        assertEquals(0, events);

        // Bluetooth is on while the settings screen is built and saved, and that is the state My
        // mode later turns back on.
        BluetoothAdapter.getDefaultAdapter().enable();
        audio().setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        Activity settings = Robolectric.buildActivity(MyModeSettingsActivity.class, next).setup().get();
        // The haptic item toggles from its current on to off, which later shows as haptic 0.
        click(settings, R.id.my_mode_haptic_item);
        ((SeekBar) settings.findViewById(R.id.ringer_seek_bar)).setProgress(0);
        ((SeekBar) settings.findViewById(R.id.media_volume_seek_bar)).setProgress(30);
        // Tapping brightness_auto turns automatic brightness off, seen in its auto_off image, so
        // the bar's 40 is applied as manual brightness.
        click(settings, R.id.brightness_auto);
        assertEquals(R.drawable.mode_brightness_auto_off, shadowOf(((ImageView) settings.findViewById(
                R.id.brightness_auto)).getDrawable()).getCreatedFromResId());
        ((SeekBar) settings.findViewById(R.id.brightness_seek_bar)).setProgress(40);
        ((SeekBar) settings.findViewById(R.id.screen_out_seek_bar)).setProgress(3);
        // Screen-out progress 3 reads as "5 minutes" and is later applied as 300000 ms.
        assertEquals("40%", text(settings, R.id.my_mode_brightness_value));
        assertEquals("5 minutes", text(settings, R.id.my_mode_screen_out_value));
        // Saving finishes the screen but applies nothing while My mode is not current, so events
        // stays 0.
        click(settings, R.id.save);
        assertTrue(settings.isFinishing());
        assertEquals(0, events);

        // Bluetooth is turned off before applying so that My mode switching it back on can be
        // seen.
        BluetoothAdapter.getDefaultAdapter().disable();
        click(modes, R.id.my_mode);
        assertSystem(300000, 0, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        // 40 % of 255 is 102.
        assertEquals(102, setting(Settings.System.SCREEN_BRIGHTNESS));
        // saved with Bluetooth on, ringer 0 % and media 30 % (4 of 15)
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(0, audio().getStreamVolume(AudioManager.STREAM_RING));
        // 30 % of a 15-step music range is 4.5, applied as 4; ringer 0 % gives 0.
        assertEquals(4, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
        assertChecked(modes, R.id.my_mode_check);

        // saving while My mode is current applies it at once
        settings = Robolectric.buildActivity(MyModeSettingsActivity.class).setup().get();
        ((SeekBar) settings.findViewById(R.id.screen_out_seek_bar)).setProgress(4);
        // Built without an intent; since My mode is now current, saving screen-out progress 4
        // writes 600000 ms straight to the system.
        click(settings, R.id.save);
        assertEquals(600000, setting(Settings.System.SCREEN_OFF_TIMEOUT));
    }

    @Test
    public void menusShowPresetDetailsAndEditMyMode() {
        Activity activity = Robolectric.buildActivity(ModeActivity.class).setup().get();
        // The battery-save menu shows a dialog whose message lists the preset's 20 % brightness
        // and 30 seconds timeout, matching the 51 and 30000 the preset writes.
        click(activity, R.id.battery_save_mode_menu);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // The message doubles as the failure text, so a failing assert shows the whole dialog
        // text.
        assertTrue(message, message.contains("Brightness: 20%") && message.contains("30 seconds"));

        // The My mode menu opens the settings screen directly.
        click(activity, R.id.my_mode_menu);
        assertEquals(MyModeSettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsScreenShowsTheCurrentVolumes() {
        // ring 7 of 7, music 3 of 15 (Robolectric's maximums)
        audio().setStreamVolume(AudioManager.STREAM_RING, 7, 0);
        // 7 of 7 shows as 100 % and 3 of 15 as 20 % on the settings screen.
        audio().setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);

        Activity settings = Robolectric.buildActivity(MyModeSettingsActivity.class).setup().get();
        assertEquals("100%", text(settings, R.id.my_mode_ringer_value));
        assertEquals("20%", text(settings, R.id.my_mode_media_volume_value));
    }

    /** A ButterKnife click, then the posted task that lets the next click through. */
    private void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // idleMainLooper runs the tasks already due on the main looper, not ones delayed into the
        // future.
        ShadowLooper.idleMainLooper();
    }

    private void assertSystem(int timeout, int haptic, int brightnessMode) {
        assertEquals(timeout, setting(Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals(haptic, setting(Settings.System.HAPTIC_FEEDBACK_ENABLED));
        assertEquals(brightnessMode, setting(Settings.System.SCREEN_BRIGHTNESS_MODE));
    }

    /** Only the given check image shows mode_checked. */
    private void assertChecked(Activity activity, int checkId) {
        for (int id : new int[]{R.id.general_mode_check, R.id.battery_mode_check, R.id.sleep_mode_check,
                R.id.my_mode_check}) {
            // The image is matched by the resource it was created from; exactly the given check
            // must be mode_checked and the other three mode_unchecked.
            int res = shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
            assertEquals(id == checkId ? R.drawable.mode_checked : R.drawable.mode_unchecked, res);
        }
    }

    private AudioManager audio() {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    private int setting(String name) {
        // The -1 default differs from every value the tests expect, so a key that was never
        // written fails the assert.
        return Settings.System.getInt(context.getContentResolver(), name, -1);
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
