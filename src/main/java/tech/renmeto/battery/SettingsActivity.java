/*
 * Shows the notification switches and the temperature-unit choice, stores each change in
 * preferences, and opens the about and white-list screens. onCreate inflates the layout, binds the
 * annotated views, loads the switch states from PrefsUtil and registers for battery updates. A tap
 * on a row flips its switch and writes the new value back right away. onBatteryChanged keeps the
 * latest battery intent, level and charging state, and onDestroy unregisters the receiver that
 * onCreate set up.
 */
package tech.renmeto.battery;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import tech.renmeto.battery.power.util.BatteryLevelCalculator;
import tech.renmeto.battery.cooler.listener.SafeClickListener;
import tech.renmeto.battery.receiver.BatteryChangeReceiver;
import tech.renmeto.battery.util.EventTracker;
import tech.renmeto.battery.util.PrefsUtil;

public class SettingsActivity extends BaseActivity implements BatteryChangeReceiver.BatteryListener {

    /**
     * These fields stay null until ButterKnife.bind runs in onCreate, so no code may touch them
     * before that call.
     */
    @BindView(R.id.low_battery_switch)
    SwitchCompat mLowBatterySwitch;
    @BindView(R.id.fully_charged_switch)
    SwitchCompat mFullyChargedSwitch;
    @BindView(R.id.over_charged_switch)
    SwitchCompat mOverChargedSwitch;
    @BindView(R.id.temp_unit_switch)
    SwitchCompat mTempSwitch;
    @BindView(R.id.temp_unit)
    TextView mTempUnit;
    @BindView(R.id.about_us_item)
    View mAboutUsItem;
    @BindView(R.id.white_list_item)
    View mWhiteList;

    /**
     * Created in onCreate and unregistered in onDestroy, so one receiver covers the whole activity
     * lifetime.
     */
    private BatteryChangeReceiver batteryReceiver;

    /**
     * Written only by onBatteryChanged; they keep the most recent battery state received.
     */
    private boolean charging;
    private int batteryLevel;
    private Intent lastIntent;

    private void initBatteryReceiver() {
        // The activity acts as both the context and the listener, so battery updates arrive in
        // onBatteryChanged.
        batteryReceiver = new BatteryChangeReceiver(this, this);
    }

    /**
     * Copies each stored preference into its switch and sets the unit label from the temperature
     * switch, showing the Fahrenheit string when it is checked and the Celsius string otherwise.
     */
    private void refreshSwitches() {
        mLowBatterySwitch.setChecked(PrefsUtil.isLowBatteryEnabled(getApplicationContext()));
        mFullyChargedSwitch.setChecked(PrefsUtil.isFullyChargedEnabled(getApplicationContext()));
        mOverChargedSwitch.setChecked(PrefsUtil.isOverChargedEnabled(getApplicationContext()));
        mTempSwitch.setChecked(PrefsUtil.isTempUnitFahrenheit(getApplicationContext()));
        mTempUnit.setText(mTempSwitch.isChecked() ? getResources().getString(R.string.temp_unit_f)
                : getResources().getString(R.string.temp_unit_c));
    }

    @Override
    public void onBatteryChanged(Intent batteryIntent) {
        lastIntent = batteryIntent;
        // A missing level or scale extra defaults to 0, and BatteryLevelCalculator turns the pair
        // into the stored level.
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
        batteryLevel = BatteryLevelCalculator.calculatePercent(level, scale);

        int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
        // A full battery counts as charging too; a discharging or unknown status, including the
        // default 0, gives false.
        charging = (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL);
    }

    @OnClick(R.id.back)
    public void onBackBtnPressed() {
        onBackPressed();
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: the layout must exist before bind can find views, and bind must
        // finish before refreshSwitches reads the switch fields.
        setContentView(R.layout.activity_settings_layout);
        ButterKnife.bind(this);
        refreshSwitches();
        initBatteryReceiver();
        mAboutUsItem.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                EventTracker.logEvent("main_page_menu", "menu_catogory_about_us");
                Intent i = new Intent(getApplicationContext(), AboutActivity.class);
                // The about screen is started with the new-task flag because it is launched from
                // the application context and not from the activity.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });
        
        mWhiteList.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                Intent intent = new Intent(SettingsActivity.this, WhiteListActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered here to match its registration in onCreate.
        batteryReceiver.unregister();
    }

    @OnClick(R.id.fully_charged_item)
    public void onFullyChargedItemClicked() {
        EventTracker.logEvent("settings_item", "settings_fully_charged");
        // The switch is flipped first and then read back, so the stored value is always the new
        // state; an unchecked switch becomes checked and true is saved.
        mFullyChargedSwitch.setChecked(!mFullyChargedSwitch.isChecked());
        PrefsUtil.setFullyChargedEnabled(getApplicationContext(), mFullyChargedSwitch.isChecked());
    }

    @OnClick(R.id.low_battery_item)
    public void onLowBatteryItemClicked() {
        EventTracker.logEvent("settings_item", "settings_low_battery");
        mLowBatterySwitch.setChecked(!mLowBatterySwitch.isChecked());
        PrefsUtil.setLowBatteryEnabled(getApplicationContext(), mLowBatterySwitch.isChecked());
    }

    @OnClick(R.id.over_charged_item)
    public void onOverChargedItemClicked() {
        EventTracker.logEvent("settings_item", "settings_over_charged");
        mOverChargedSwitch.setChecked(!mOverChargedSwitch.isChecked());
        PrefsUtil.setOverChargedEnabled(getApplicationContext(), mOverChargedSwitch.isChecked());
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventTracker.logScreen("screen_settings_page");
    }

    @OnClick(R.id.temp_unit_item)
    public void onTempItemClicked() {
        EventTracker.logEvent("settings_item", "settings_temp_unit");
        mTempSwitch.setChecked(!mTempSwitch.isChecked());
        PrefsUtil.setTempUnitFahrenheit(getApplicationContext(), mTempSwitch.isChecked());
        // Unlike the other rows, this one also updates the unit label so it matches the switch
        // just saved.
        mTempUnit.setText(mTempSwitch.isChecked() ? getResources().getString(R.string.temp_unit_f)
                : getResources().getString(R.string.temp_unit_c));
    }
}
