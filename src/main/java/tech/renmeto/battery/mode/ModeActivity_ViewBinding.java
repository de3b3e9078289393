/*
 * Connects a ModeActivity to its layout. The constructor stores five views from source, looked up
 * by resource id, in the activity's fields. It also attaches debounced click listeners to eight
 * more views, and each listener forwards a tap to a no-argument method on the activity. The
 * binding keeps its own references to the clicked views so that unbind can later detach every
 * listener and drop every field, after which this instance cannot be bound again. The constructor
 * must run on the UI thread before the activity reads any of those fields.
 */
package tech.renmeto.battery.mode;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tech.renmeto.battery.R;

public class ModeActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until the first unbind; unbind's null check relies on this to
     * reject a second call.
     */
    private ModeActivity target;

    /**
     * Kept only so unbind can remove the listener attached in the constructor; the activity itself
     * never receives these eight views.
     */
    private View viewBack;
    private View viewGeneralModeMenu;
    private View viewGeneralMode;
    private View viewBatterySaveModeMenu;
    private View viewBatterySaveMode;
    private View viewSleepModeMenu;
    private View viewSleepMode;
    private View viewMyMode;

    @UiThread
    public ModeActivity_ViewBinding(ModeActivity target, View source) {
        this.target = target;

        // Each lookup throws, with the quoted description in its message, if the id is missing
        // from source. The typed variant also throws if the view is not an ImageView, so a layout
        // mismatch fails at bind time instead of as a null read later.
        target.mBatteryMode = Utils.findRequiredViewAsType(source, R.id.battery_mode_check, "field 'mBatteryMode'", ImageView.class);
        target.mGeneralMode = Utils.findRequiredViewAsType(source, R.id.general_mode_check, "field 'mGeneralMode'", ImageView.class);
        target.mSleepMode = Utils.findRequiredViewAsType(source, R.id.sleep_mode_check, "field 'mSleepMode'", ImageView.class);
        target.mMyMode = Utils.findRequiredViewAsType(source, R.id.my_mode_check, "field 'mMyMode'", ImageView.class);
        // Bound as a plain View with no cast and no click handler, unlike the four check images
        // above it.
        target.mMyModeMenu = Utils.findRequiredView(source, R.id.my_mode_menu, "field 'mMyModeMenu'");
        viewBack = Utils.findRequiredView(source, R.id.back, "method 'finishActivity'");
        // The anonymous listener captures the constructor parameter, not the field, so it keeps
        // reaching the activity until unbind detaches it. The debouncing base class filters rapid
        // repeat taps before calling doClick.
        viewBack.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.finishActivity();
            }
        });
        // A mode's menu view and its row view get separate handlers, so tapping the menu view and
        // tapping the row run different activity methods.
        viewGeneralModeMenu = Utils.findRequiredView(source, R.id.general_mode_menu, "method 'onGeneralModeMenuClicked'");
        viewGeneralModeMenu.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onGeneralModeMenuClicked();
            }
        });
        viewGeneralMode = Utils.findRequiredView(source, R.id.general_mode, "method 'onGeneralModeItemClicked'");
        viewGeneralMode.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onGeneralModeItemClicked();
            }
        });
        viewBatterySaveModeMenu = Utils.findRequiredView(source, R.id.battery_save_mode_menu, "method 'onBatterySavingModeMenuClicked'");
        viewBatterySaveModeMenu.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBatterySavingModeMenuClicked();
            }
        });
        viewBatterySaveMode = Utils.findRequiredView(source, R.id.battery_save_mode, "method 'onBatterySavingModeItemClicked'");
        viewBatterySaveMode.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBatterySavingModeItemClicked();
            }
        });
        viewSleepModeMenu = Utils.findRequiredView(source, R.id.sleep_mode_menu, "method 'onSleepModeMenuClicked'");
        viewSleepModeMenu.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSleepModeMenuClicked();
            }
        });
        viewSleepMode = Utils.findRequiredView(source, R.id.sleep_mode, "method 'onSleepModeItemClicked'");
        viewSleepMode.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSleepModeItemClicked();
            }
        });
        viewMyMode = Utils.findRequiredView(source, R.id.my_mode, "method 'onMyModeItemClicked'");
        viewMyMode.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onMyModeItemClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // Copying to a local and clearing the field before anything else means a repeated call
        // stops at the check. For example, calling unbind twice throws IllegalStateException on
        // the second call.
        ModeActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // The activity must not read these fields after unbind, since they are now null.
        target.mBatteryMode = null;
        target.mGeneralMode = null;
        target.mSleepMode = null;
        target.mMyMode = null;
        target.mMyModeMenu = null;

        // Each listener is detached before its reference is dropped, because the listener still
        // holds the activity through the captured parameter.
        viewBack.setOnClickListener(null);
        viewBack = null;
        viewGeneralModeMenu.setOnClickListener(null);
        viewGeneralModeMenu = null;
        viewGeneralMode.setOnClickListener(null);
        viewGeneralMode = null;
        viewBatterySaveModeMenu.setOnClickListener(null);
        viewBatterySaveModeMenu = null;
        viewBatterySaveMode.setOnClickListener(null);
        viewBatterySaveMode = null;
        viewSleepModeMenu.setOnClickListener(null);
        viewSleepModeMenu = null;
        viewSleepMode.setOnClickListener(null);
        viewSleepMode = null;
        viewMyMode.setOnClickListener(null);
        viewMyMode = null;
    }
}
