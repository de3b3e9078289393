/*
 * Edits the custom power mode ("My mode"). onCreate loads the saved snapshot, or the current system
 * settings when none is saved, into the switches, seek bars and the automatic-brightness image. A
 * tap on a row flips its switch; moving a seek bar updates its label. Save stores the snapshot
 * (and applies it at once when My mode is the current mode) and closes; back closes without saving.
 */
package tech.renmeto.battery.mode;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import tech.renmeto.battery.BaseActivity;
import tech.renmeto.battery.R;
import tech.renmeto.battery.mode.snapshot.ModeSnapshot;
import tech.renmeto.battery.mode.system.ScreenTimeoutController;
import tech.renmeto.battery.util.PrefsUtil;

public class MyModeSettingsActivity extends BaseActivity {

    /**
     * Assigned by MyModeSettingsActivity_ViewBinding in ButterKnife.bind. The switches take no
     * taps themselves; their rows flip them.
     */
    @BindView(R.id.mobile_data_item)
    View mMobileDataItem;
    @BindView(R.id.mobile_data_switch)
    SwitchCompat mMobileDataSwitch;
    @BindView(R.id.wifi_switch)
    SwitchCompat mWifiSwitch;
    @BindView(R.id.synchronous_switch)
    SwitchCompat mSynchronousSwitch;
    @BindView(R.id.bluetooth_switch)
    SwitchCompat mBluetoothSwitch;
    @BindView(R.id.vibrate_switch)
    SwitchCompat mVibrateSwitch;
    @BindView(R.id.haptic_feedback_switch)
    SwitchCompat mHapticSwitch;
    @BindView(R.id.my_mode_ringer_value)
    TextView mRingerValue;
    @BindView(R.id.my_mode_media_volume_value)
    TextView mMediaVolumeValue;
    @BindView(R.id.my_mode_brightness_value)
    TextView mBrightnessValue;
    @BindView(R.id.my_mode_screen_out_value)
    TextView mScreenOutValue;
    @BindView(R.id.ringer_seek_bar)
    SeekBar mSeekbarRinger;
    @BindView(R.id.media_volume_seek_bar)
    SeekBar mSeekbarMeidaVolume;
    @BindView(R.id.brightness_seek_bar)
    SeekBar mSeekbarBrightness;
    @BindView(R.id.screen_out_seek_bar)
    SeekBar mSeekbarScreenOut;
    @BindView(R.id.brightness_auto)
    ImageView mBrightAuto;

    /**
     * The snapshot being edited. Only the fields this screen shows are changed; the others keep
     * the loaded values.
     */
    private ModeSnapshot mSnapshot;

    /**
     * One listener for all four bars: any move refreshes every label.
     */
    private final SeekBar.OnSeekBarChangeListener mSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            refreshValues();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_mode_settings_layout);
        ButterKnife.bind(this);
        mSnapshot = PrefsUtil.getMyMode(getApplicationContext());
        if (mSnapshot == null) {
            mSnapshot = ModeManager.readCurrent(getApplicationContext());
        }
        mMobileDataSwitch.setChecked(mSnapshot.mobileDataEnabled);
        mWifiSwitch.setChecked(mSnapshot.wifiEnabled);
        mSynchronousSwitch.setChecked(mSnapshot.syncEnabled);
        mBluetoothSwitch.setChecked(mSnapshot.bluetoothEnabled);
        mVibrateSwitch.setChecked(mSnapshot.vibrateEnabled);
        mHapticSwitch.setChecked(mSnapshot.hapticEnabled);
        mSeekbarRinger.setProgress(mSnapshot.ringVolume);
        mSeekbarMeidaVolume.setProgress(mSnapshot.mediaVolume);
        mSeekbarBrightness.setProgress(mSnapshot.brightness);
        mSeekbarScreenOut.setProgress(ModeManager.getTimeoutIndex(mSnapshot.screenTimeout));
        mSeekbarRinger.setOnSeekBarChangeListener(mSeekBarListener);
        mSeekbarMeidaVolume.setOnSeekBarChangeListener(mSeekBarListener);
        mSeekbarBrightness.setOnSeekBarChangeListener(mSeekBarListener);
        mSeekbarScreenOut.setOnSeekBarChangeListener(mSeekBarListener);
        refreshValues();
        refreshBrightnessAuto();
    }

    private void refreshValues() {
        mRingerValue.setText(mSeekbarRinger.getProgress() + "%");
        mMediaVolumeValue.setText(mSeekbarMeidaVolume.getProgress() + "%");
        mBrightnessValue.setText(mSeekbarBrightness.getProgress() + "%");
        mScreenOutValue.setText(getResources().getStringArray(R.array.mode_timeout_labels)[mSeekbarScreenOut.getProgress()]);
    }

    private void refreshBrightnessAuto() {
        mBrightAuto.setImageResource(mSnapshot.autoBrightnessEnabled ? R.drawable.mode_brightness_auto_on
                : R.drawable.mode_brightness_auto_off);
    }

    @OnClick(R.id.back)
    public void finishActivity() {
        finish();
    }

    @OnClick(R.id.mobile_data_item)
    public void onMobileDataItemClicked() {
        mMobileDataSwitch.setChecked(!mMobileDataSwitch.isChecked());
    }

    @OnClick(R.id.my_mode_wifi_item)
    public void onWifiItemClicked() {
        mWifiSwitch.setChecked(!mWifiSwitch.isChecked());
    }

    @OnClick(R.id.my_mode_synchronous_item)
    public void onSyncItemClicked() {
        mSynchronousSwitch.setChecked(!mSynchronousSwitch.isChecked());
    }

    @OnClick(R.id.my_mode_bluetooth_item)
    public void onBluetoothItemClicked() {
        mBluetoothSwitch.setChecked(!mBluetoothSwitch.isChecked());
    }

    @OnClick(R.id.my_mode_vibrate_item)
    public void onVibrateItemClicked() {
        mVibrateSwitch.setChecked(!mVibrateSwitch.isChecked());
    }

    @OnClick(R.id.my_mode_haptic_item)
    public void onHapticItemClicked() {
        mHapticSwitch.setChecked(!mHapticSwitch.isChecked());
    }

    @OnClick(R.id.brightness_auto)
    public void onBrightnessAotuClicked() {
        mSnapshot.autoBrightnessEnabled = !mSnapshot.autoBrightnessEnabled;
        refreshBrightnessAuto();
    }

    /**
     * A ringer volume of 0 makes the mode silent. When My mode is the current mode the saved
     * snapshot is applied at once (or the write-settings screen opens), then the screen closes.
     */
    @OnClick(R.id.save)
    public void onSaveBtnClicked() {
        mSnapshot.mobileDataEnabled = mMobileDataSwitch.isChecked();
        mSnapshot.wifiEnabled = mWifiSwitch.isChecked();
        mSnapshot.syncEnabled = mSynchronousSwitch.isChecked();
        mSnapshot.bluetoothEnabled = mBluetoothSwitch.isChecked();
        mSnapshot.vibrateEnabled = mVibrateSwitch.isChecked();
        mSnapshot.hapticEnabled = mHapticSwitch.isChecked();
        mSnapshot.ringVolume = mSeekbarRinger.getProgress();
        mSnapshot.silentModeEnabled = mSnapshot.ringVolume == 0;
        mSnapshot.mediaVolume = mSeekbarMeidaVolume.getProgress();
        mSnapshot.brightness = mSeekbarBrightness.getProgress();
        mSnapshot.screenTimeout = ScreenTimeoutController.TIMEOUTS[mSeekbarScreenOut.getProgress()];
        PrefsUtil.saveMyMode(getApplicationContext(), mSnapshot);
        if (PrefsUtil.getCurrentMode(getApplicationContext()) == ModeManager.MODE_MY) {
            ModeManager.applyMode(this, ModeManager.MODE_MY, mSnapshot);
        }
        finish();
    }
}
