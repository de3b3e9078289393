/*
 * Connects a MyModeSettingsActivity to its layout. The constructor fills the activity's fields
 * with six switches, four value labels, four seek bars, an auto-brightness image and a mobile-data
 * row. It also attaches debounced click listeners that forward taps on nine views to no-argument
 * activity methods. The mobile-data row and the auto-brightness image each serve as both a field
 * and a click target. Each clicked view is also kept in this binding so unbind can detach its
 * listener; unbind then nulls every activity field it set and can run only once.
 */
package tech.renmeto.battery.mode;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tech.renmeto.battery.R;

public class MyModeSettingsActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until the first unbind; unbind's null check depends on that.
     */
    private MyModeSettingsActivity target;

    /**
     * Private references used by unbind to clear listeners. Only the mobile-data row and the
     * auto-brightness view are also stored on the activity.
     */
    private View viewMobileDataItem;
    private View viewBrightnessAuto;
    private View viewBack;
    private View viewWifiItem;
    private View viewSyncItem;
    private View viewBluetoothItem;
    private View viewVibrateItem;
    private View viewHapticItem;
    private View viewSave;

    @UiThread
    public MyModeSettingsActivity_ViewBinding(MyModeSettingsActivity target, View source) {
        this.target = target;

        // One local is reused for the two views that are both a field and a click target, so the
        // same object goes to the activity and to the binding's own reference.
        View view;
        // The description names both the field and the method, so if the id is missing the thrown
        // message says which binding failed.
        view = Utils.findRequiredView(source, R.id.mobile_data_item, "field 'mMobileDataItem' and method 'onMobileDataItemClicked'");
        target.mMobileDataItem = view;
        viewMobileDataItem = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onMobileDataItemClicked();
            }
        });
        // Typed lookups throw if the id is absent or the view is not a SwitchCompat. Nothing here
        // sets their checked state or attaches a listener to them.
        target.mMobileDataSwitch = Utils.findRequiredViewAsType(source, R.id.mobile_data_switch, "field 'mMobileDataSwitch'", SwitchCompat.class);
        target.mWifiSwitch = Utils.findRequiredViewAsType(source, R.id.wifi_switch, "field 'mWifiSwitch'", SwitchCompat.class);
        target.mSynchronousSwitch = Utils.findRequiredViewAsType(source, R.id.synchronous_switch, "field 'mSynchronousSwitch'", SwitchCompat.class);
        target.mBluetoothSwitch = Utils.findRequiredViewAsType(source, R.id.bluetooth_switch, "field 'mBluetoothSwitch'", SwitchCompat.class);
        target.mVibrateSwitch = Utils.findRequiredViewAsType(source, R.id.vibrate_switch, "field 'mVibrateSwitch'", SwitchCompat.class);
        target.mHapticSwitch = Utils.findRequiredViewAsType(source, R.id.haptic_feedback_switch, "field 'mHapticSwitch'", SwitchCompat.class);

        target.mRingerValue = Utils.findRequiredViewAsType(source, R.id.my_mode_ringer_value, "field 'mRingerValue'", TextView.class);
        target.mMediaVolumeValue = Utils.findRequiredViewAsType(source, R.id.my_mode_media_volume_value, "field 'mMediaVolumeValue'", TextView.class);
        target.mBrightnessValue = Utils.findRequiredViewAsType(source, R.id.my_mode_brightness_value, "field 'mBrightnessValue'", TextView.class);
        target.mScreenOutValue = Utils.findRequiredViewAsType(source, R.id.my_mode_screen_out_value, "field 'mScreenOutValue'", TextView.class);

        // The seek bars are only looked up; no change listener is attached here, so any listener
        // must be added by the activity.
        target.mSeekbarRinger = Utils.findRequiredViewAsType(source, R.id.ringer_seek_bar, "field 'mSeekbarRinger'", SeekBar.class);
        target.mSeekbarMeidaVolume = Utils.findRequiredViewAsType(source, R.id.media_volume_seek_bar, "field 'mSeekbarMeidaVolume'", SeekBar.class);
        target.mSeekbarBrightness = Utils.findRequiredViewAsType(source, R.id.brightness_seek_bar, "field 'mSeekbarBrightness'", SeekBar.class);
        target.mSeekbarScreenOut = Utils.findRequiredViewAsType(source, R.id.screen_out_seek_bar, "field 'mSeekbarScreenOut'", SeekBar.class);

        // The raw view is looked up once and then cast to ImageView for the activity field, while
        // the uncast reference is kept for listener removal. A wrong view type fails at castView
        // with the field description.
        view = Utils.findRequiredView(source, R.id.brightness_auto, "field 'mBrightAuto' and method 'onBrightnessAotuClicked'");
        target.mBrightAuto = Utils.castView(view, R.id.brightness_auto, "field 'mBrightAuto'", ImageView.class);
        viewBrightnessAuto = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBrightnessAotuClicked();
            }
        });
        // Taps in the rows below are bound on the row ids, not on the SwitchCompat views stored
        // above, so a click handler fires for a tap anywhere on the row.
        viewBack = Utils.findRequiredView(source, R.id.back, "method 'finishActivity'");
        viewBack.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.finishActivity();
            }
        });
        viewWifiItem = Utils.findRequiredView(source, R.id.my_mode_wifi_item, "method 'onWifiItemClicked'");
        viewWifiItem.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onWifiItemClicked();
            }
        });
        viewSyncItem = Utils.findRequiredView(source, R.id.my_mode_synchronous_item, "method 'onSyncItemClicked'");
        viewSyncItem.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSyncItemClicked();
            }
        });
        viewBluetoothItem = Utils.findRequiredView(source, R.id.my_mode_bluetooth_item, "method 'onBluetoothItemClicked'");
        viewBluetoothItem.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBluetoothItemClicked();
            }
        });
        viewVibrateItem = Utils.findRequiredView(source, R.id.my_mode_vibrate_item, "method 'onVibrateItemClicked'");
        viewVibrateItem.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onVibrateItemClicked();
            }
        });
        viewHapticItem = Utils.findRequiredView(source, R.id.my_mode_haptic_item, "method 'onHapticItemClicked'");
        viewHapticItem.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onHapticItemClicked();
            }
        });
        // Last listener bound. Unbind detaches all nine listeners, from the mobile-data row to
        // save.
        viewSave = Utils.findRequiredView(source, R.id.save, "method 'onSaveBtnClicked'");
        viewSave.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSaveBtnClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // Copying the target and clearing the field before anything else makes a repeated unbind
        // call throw IllegalStateException at the check instead of nulling fields again.
        MyModeSettingsActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every activity field the constructor assigned is nulled, including mMobileDataItem and
        // mBrightAuto, which point at the same objects as the binding's private references below.
        target.mMobileDataItem = null;
        target.mMobileDataSwitch = null;
        target.mWifiSwitch = null;
        target.mSynchronousSwitch = null;
        target.mBluetoothSwitch = null;
        target.mVibrateSwitch = null;
        target.mHapticSwitch = null;
        target.mRingerValue = null;
        target.mMediaVolumeValue = null;
        target.mBrightnessValue = null;
        target.mScreenOutValue = null;
        target.mSeekbarRinger = null;
        target.mSeekbarMeidaVolume = null;
        target.mSeekbarBrightness = null;
        target.mSeekbarScreenOut = null;

        target.mBrightAuto = null;

        // Listeners are detached through the binding's own references, which still point at the
        // views even though the matching activity fields were just nulled.
        viewMobileDataItem.setOnClickListener(null);
        viewMobileDataItem = null;
        viewBrightnessAuto.setOnClickListener(null);
        viewBrightnessAuto = null;
        viewBack.setOnClickListener(null);
        viewBack = null;
        viewWifiItem.setOnClickListener(null);
        viewWifiItem = null;
        viewSyncItem.setOnClickListener(null);
        viewSyncItem = null;
        viewBluetoothItem.setOnClickListener(null);
        viewBluetoothItem = null;
        viewVibrateItem.setOnClickListener(null);
        viewVibrateItem = null;
        viewHapticItem.setOnClickListener(null);
        viewHapticItem = null;
        viewSave.setOnClickListener(null);
        viewSave = null;
    }
}
