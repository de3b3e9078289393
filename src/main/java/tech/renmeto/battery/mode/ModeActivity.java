/*
 * Lists the four power modes with a check on the current one. A tap on a mode row applies that
 * mode's snapshot to the system through ModeManager, stores it as the current mode, moves the
 * check and tells the main screen to refresh its usage time; without the right to write system
 * settings the tap opens the system screen that grants it instead. A preset's Details control shows
 * what the mode sets; My mode's Edit control, and its row while no custom mode is saved, open
 * MyModeSettingsActivity.
 */
package tech.renmeto.battery.mode;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import tech.renmeto.battery.BaseActivity;
import tech.renmeto.battery.R;
import tech.renmeto.battery.cooler.listener.SafeClickListener;
import tech.renmeto.battery.mode.snapshot.ModeSnapshot;
import tech.renmeto.battery.util.PrefsUtil;

public class ModeActivity extends BaseActivity {

    /**
     * Assigned by ModeActivity_ViewBinding in ButterKnife.bind, so nothing may touch them before
     * onCreate has bound the layout.
     */
    @BindView(R.id.battery_mode_check)
    ImageView mBatteryMode;
    @BindView(R.id.general_mode_check)
    ImageView mGeneralMode;
    @BindView(R.id.sleep_mode_check)
    ImageView mSleepMode;
    @BindView(R.id.my_mode_check)
    ImageView mMyMode;
    @BindView(R.id.my_mode_menu)
    View mMyModeMenu;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mode_layout);
        ButterKnife.bind(this);
        mMyModeMenu.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                openMyModeSettings();
            }
        });
    }

    /**
     * The check is read again on each return, since saving in MyModeSettingsActivity may have
     * applied My mode.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshChecks();
    }

    private void refreshChecks() {
        int current = PrefsUtil.getCurrentMode(getApplicationContext());
        mGeneralMode.setImageResource(current == ModeManager.MODE_GENERAL ? R.drawable.mode_checked : R.drawable.mode_unchecked);
        mBatteryMode.setImageResource(current == ModeManager.MODE_BATTERY_SAVING ? R.drawable.mode_checked : R.drawable.mode_unchecked);
        mSleepMode.setImageResource(current == ModeManager.MODE_SLEEP ? R.drawable.mode_checked : R.drawable.mode_unchecked);
        mMyMode.setImageResource(current == ModeManager.MODE_MY ? R.drawable.mode_checked : R.drawable.mode_unchecked);
    }

    /**
     * Applies the mode and moves the check; nothing changes when the write-settings screen was
     * opened instead.
     */
    private void applyMode(int mode, ModeSnapshot snapshot) {
        if (ModeManager.applyMode(this, mode, snapshot)) {
            refreshChecks();
        }
    }

    private void openMyModeSettings() {
        startActivity(new Intent(this, MyModeSettingsActivity.class));
    }

    /**
     * Shows the values the preset writes, one line each, titled with the mode's name.
     */
    private void showModeDetails(int mode, int nameRes) {
        ModeSnapshot s = ModeManager.getSnapshot(getApplicationContext(), mode);
        String[] timeouts = getResources().getStringArray(R.array.mode_timeout_labels);
        String message = getString(R.string.my_mode_wifi) + ": " + onOff(s.wifiEnabled)
                + "\n" + getString(R.string.my_mode_bluetooth) + ": " + onOff(s.bluetoothEnabled)
                + "\n" + getString(R.string.my_mode_silent) + ": " + onOff(s.silentModeEnabled)
                + "\n" + getString(R.string.my_mode_haptic) + ": " + onOff(s.hapticEnabled)
                + "\n" + getString(R.string.my_mode_brightness) + ": "
                + (s.autoBrightnessEnabled ? getString(R.string.mode_auto) : s.brightness + "%")
                + "\n" + getString(R.string.my_mode_screen_timeout) + ": "
                + timeouts[ModeManager.getTimeoutIndex(s.screenTimeout)];
        new AlertDialog.Builder(this)
                .setTitle(nameRes)
                .setMessage(message)
                .setPositiveButton(R.string.mode_ok, null)
                .show();
    }

    private String onOff(boolean on) {
        return getString(on ? R.string.mode_on : R.string.mode_off);
    }

    @OnClick(R.id.back)
    public void finishActivity() {
        finish();
    }

    @OnClick(R.id.general_mode_menu)
    public void onGeneralModeMenuClicked() {
        showModeDetails(ModeManager.MODE_GENERAL, R.string.mode_general);
    }

    @OnClick(R.id.general_mode)
    public void onGeneralModeItemClicked() {
        applyMode(ModeManager.MODE_GENERAL, ModeManager.getSnapshot(getApplicationContext(), ModeManager.MODE_GENERAL));
    }

    @OnClick(R.id.battery_save_mode_menu)
    public void onBatterySavingModeMenuClicked() {
        showModeDetails(ModeManager.MODE_BATTERY_SAVING, R.string.mode_battery_saving);
    }

    @OnClick(R.id.battery_save_mode)
    public void onBatterySavingModeItemClicked() {
        applyMode(ModeManager.MODE_BATTERY_SAVING, ModeManager.getSnapshot(getApplicationContext(), ModeManager.MODE_BATTERY_SAVING));
    }

    @OnClick(R.id.sleep_mode_menu)
    public void onSleepModeMenuClicked() {
        showModeDetails(ModeManager.MODE_SLEEP, R.string.mode_sleep);
    }

    @OnClick(R.id.sleep_mode)
    public void onSleepModeItemClicked() {
        applyMode(ModeManager.MODE_SLEEP, ModeManager.getSnapshot(getApplicationContext(), ModeManager.MODE_SLEEP));
    }

    /**
     * Applies the saved custom mode; while none is saved, opens its settings instead.
     */
    @OnClick(R.id.my_mode)
    public void onMyModeItemClicked() {
        ModeSnapshot snapshot = ModeManager.getSnapshot(getApplicationContext(), ModeManager.MODE_MY);
        if (snapshot == null) {
            openMyModeSettings();
        } else {
            applyMode(ModeManager.MODE_MY, snapshot);
        }
    }
}
