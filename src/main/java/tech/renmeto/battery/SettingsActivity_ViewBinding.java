/*
 * Binds the SettingsActivity switches, unit label and the about and white-list items to the
 * activity's fields, and sends clicks on the back control and the four setting rows to the
 * activity's handler methods. Each clickable view is kept in its own field so unbind can later
 * detach its listener. unbind nulls the target first, clears the seven view fields and removes all
 * five listeners. Clicks are caught on the row containers and not on the switches themselves; each
 * handler flips its switch in code.
 */
package tech.renmeto.battery;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SettingsActivity_ViewBinding implements Unbinder {
  /**
   * Nulled at the start of unbind; a null value means the bindings are gone, and a repeated call
   * throws.
   */
  private SettingsActivity target;

  /**
   * One field for each view given a click listener, so unbind can remove exactly the listeners it
   * added.
   */
  private View backView;

  private View lowBatteryItemView;

  private View fullyChargedItemView;

  private View overChargedItemView;

  private View tempUnitItemView;

  @UiThread
  public SettingsActivity_ViewBinding(final SettingsActivity target, View source) {
    this.target = target;

    View view;
    // The about and white-list items get field bindings only, because the activity sets their
    // click listeners itself in onCreate.
    target.mWhiteList = Utils.findRequiredView(source, R.id.white_list_item, "field 'mWhiteList'");
    target.mAboutUsItem = Utils.findRequiredView(source, R.id.about_us_item, "field 'mAboutUsItem'");
    target.mLowBatterySwitch = Utils.findRequiredViewAsType(source, R.id.low_battery_switch, "field 'mLowBatterySwitch'", SwitchCompat.class);
    target.mFullyChargedSwitch = Utils.findRequiredViewAsType(source, R.id.fully_charged_switch, "field 'mFullyChargedSwitch'", SwitchCompat.class);
    target.mOverChargedSwitch = Utils.findRequiredViewAsType(source, R.id.over_charged_switch, "field 'mOverChargedSwitch'", SwitchCompat.class);
    target.mTempSwitch = Utils.findRequiredViewAsType(source, R.id.temp_unit_switch, "field 'mTempSwitch'", SwitchCompat.class);
    target.mTempUnit = Utils.findRequiredViewAsType(source, R.id.temp_unit, "field 'mTempUnit'", TextView.class);
    // Reusing the local view variable is fine because each found view is first saved into its own
    // field.
    view = Utils.findRequiredView(source, R.id.back, "method 'onBackBtnPressed'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackBtnPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.low_battery_item, "method 'onLowBatteryItemClicked'");
    lowBatteryItemView = view;
    // Debouncing drops a second click that arrives before the first is handled, so a quick double
    // tap cannot flip the switch and store it twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLowBatteryItemClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.fully_charged_item, "method 'onFullyChargedItemClicked'");
    fullyChargedItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFullyChargedItemClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.over_charged_item, "method 'onOverChargedItemClicked'");
    overChargedItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onOverChargedItemClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.temp_unit_item, "method 'onTempItemClicked'");
    tempUnitItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTempItemClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWhiteList = null;
    target.mAboutUsItem = null;
    target.mLowBatterySwitch = null;
    target.mFullyChargedSwitch = null;
    target.mOverChargedSwitch = null;
    target.mTempSwitch = null;
    target.mTempUnit = null;

    // Each stored view has its listener removed before its field is cleared, so no view keeps a
    // listener that captures the activity.
    backView.setOnClickListener(null);
    backView = null;
    lowBatteryItemView.setOnClickListener(null);
    lowBatteryItemView = null;
    fullyChargedItemView.setOnClickListener(null);
    fullyChargedItemView = null;
    overChargedItemView.setOnClickListener(null);
    overChargedItemView = null;
    tempUnitItemView.setOnClickListener(null);
    tempUnitItemView = null;
  }
}
