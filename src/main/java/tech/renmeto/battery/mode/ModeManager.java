package tech.renmeto.battery.mode;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import org.greenrobot.eventbus.EventBus;

import tech.renmeto.battery.R;
import tech.renmeto.battery.event.model.UsageTimeChangeEvent;
import tech.renmeto.battery.mode.snapshot.ModeSnapshot;
import tech.renmeto.battery.mode.system.AudioController;
import tech.renmeto.battery.mode.system.BluetoothController;
import tech.renmeto.battery.mode.system.HapticController;
import tech.renmeto.battery.mode.system.ScreenTimeoutController;
import tech.renmeto.battery.mode.system.WifiController;
import tech.renmeto.battery.util.PrefsUtil;

/**
 * The power modes in one place: the mode ids, the presets, reading the current system settings
 * into a snapshot and applying a snapshot to the system. Brightness is kept in a snapshot as a
 * percent, like the volumes, and written to the system as 0..255.
 */
public class ModeManager {
    public static final int MODE_GENERAL = 0;
    public static final int MODE_BATTERY_SAVING = 1;
    public static final int MODE_SLEEP = 2;
    public static final int MODE_MY = 3;

    /**
     * The current system settings, read through the controllers. The timeout is snapped to one
     * of ScreenTimeoutController.TIMEOUTS; mobile data and sync have no controller and stay off.
     */
    public static ModeSnapshot readCurrent(Context context) {
        Context app = context.getApplicationContext();
        AudioController audio = AudioController.getInstance(app);
        ScreenTimeoutController timeout = ScreenTimeoutController.getInstance(app);
        ContentResolver resolver = app.getContentResolver();
        ModeSnapshot snapshot = new ModeSnapshot();
        snapshot.wifiEnabled = WifiController.getInstance(app).isWifiEnabled();
        snapshot.bluetoothEnabled = BluetoothController.getInstance(app).isBluetoothOn();
        snapshot.hapticEnabled = HapticController.getInstance(app).isHapticFeedbackEnabled();
        snapshot.silentModeEnabled = audio.isSilentMode();
        snapshot.vibrateEnabled = audio.isVibrateMode();
        snapshot.ringVolume = audio.getRingVolumePercent();
        snapshot.mediaVolume = audio.getMediaVolumePercent();
        snapshot.screenTimeout = timeout.getTimeoutAt(timeout.getTimeoutIndex());
        snapshot.autoBrightnessEnabled = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        snapshot.brightness = Math.round(Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 255) * 100 / 255f);
        return snapshot;
    }

    /**
     * The index of timeout in ScreenTimeoutController.TIMEOUTS, 0 when it is none of them.
     */
    public static int getTimeoutIndex(int timeout) {
        for (int i = 0; i < ScreenTimeoutController.TIMEOUTS.length; i++) {
            if (ScreenTimeoutController.TIMEOUTS[i] == timeout) {
                return i;
            }
        }
        return 0;
    }

    /**
     * The snapshot a mode applies: a preset is the current settings with the values that mode sets;
     * My mode is the saved custom snapshot, null when none is saved.
     */
    public static ModeSnapshot getSnapshot(Context context, int mode) {
        if (mode == MODE_MY) {
            return PrefsUtil.getMyMode(context);
        }
        ModeSnapshot snapshot = readCurrent(context);
        if (mode == MODE_GENERAL) {
            snapshot.wifiEnabled = true;
            snapshot.silentModeEnabled = false;
            snapshot.hapticEnabled = true;
            snapshot.autoBrightnessEnabled = true;
            snapshot.screenTimeout = 60000;
        } else if (mode == MODE_BATTERY_SAVING) {
            snapshot.wifiEnabled = false;
            snapshot.bluetoothEnabled = false;
            snapshot.silentModeEnabled = false;
            snapshot.hapticEnabled = false;
            snapshot.autoBrightnessEnabled = false;
            snapshot.brightness = 20;
            snapshot.screenTimeout = 30000;
        } else if (mode == MODE_SLEEP) {
            snapshot.wifiEnabled = false;
            snapshot.bluetoothEnabled = false;
            snapshot.silentModeEnabled = true;
            snapshot.hapticEnabled = false;
            snapshot.autoBrightnessEnabled = false;
            snapshot.brightness = 0;
            snapshot.screenTimeout = 15000;
        }
        return snapshot;
    }

    /**
     * Writes the snapshot to the system. A volume is written only where its percent differs from
     * the current one, so a preset keeps the exact step. Mobile data, sync and vibrate are kept in
     * the snapshot only.
     */
    public static void apply(Context context, ModeSnapshot snapshot) {
        Context app = context.getApplicationContext();
        if (snapshot.wifiEnabled) {
            WifiController.getInstance(app).enableWifi();
        } else {
            WifiController.getInstance(app).disableWifi();
        }
        BluetoothController.getInstance(app).setBluetoothEnabled(snapshot.bluetoothEnabled);
        HapticController.getInstance(app).setHapticFeedback(snapshot.hapticEnabled);
        ScreenTimeoutController.getInstance(app).setScreenOffTimeout(snapshot.screenTimeout);
        AudioController audio = AudioController.getInstance(app);
        if (snapshot.ringVolume != audio.getRingVolumePercent()) {
            audio.setRingVolumePercent(snapshot.ringVolume);
        }
        if (snapshot.mediaVolume != audio.getMediaVolumePercent()) {
            audio.setMediaVolumePercent(snapshot.mediaVolume);
        }
        audio.setRingerMode(snapshot.silentModeEnabled ? AudioManager.RINGER_MODE_SILENT : AudioManager.RINGER_MODE_NORMAL);
        ContentResolver resolver = app.getContentResolver();
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, snapshot.autoBrightnessEnabled
                ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, Math.round(snapshot.brightness * 255 / 100f));
    }

    /**
     * Applies the snapshot, stores mode as the current one and posts UsageTimeChangeEvent. Where the
     * app may not write system settings (API 23+), opens the system screen that grants it instead,
     * changes nothing and returns false.
     */
    public static boolean applyMode(Context context, int mode, ModeSnapshot snapshot) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(context)) {
            Toast.makeText(context, R.string.mode_write_settings_prompt, Toast.LENGTH_LONG).show();
            context.startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                    Uri.parse("package:" + context.getPackageName())));
            return false;
        }
        apply(context, snapshot);
        PrefsUtil.setCurrentMode(context, mode);
        EventBus.getDefault().post(new UsageTimeChangeEvent());
        return true;
    }
}
