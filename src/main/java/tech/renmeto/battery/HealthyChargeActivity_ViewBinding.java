/*
 * Connects the views of a HealthyChargeActivity layout to the activity's fields and sends clicks
 * on the back control to finishActivity, then undoes all of that in unbind. The constructor looks
 * up every view by id under the given source view, so it must run after that hierarchy is
 * inflated. unbind clears each field on the activity and removes the listener it added. The two
 * methods share the stored target, which also records whether bindings are still live.
 */
package tech.renmeto.battery;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class HealthyChargeActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity until unbind sets it to null; a null value means the bindings were already
   * cleared, so a second unbind call throws.
   */
  private HealthyChargeActivity target;

  /**
   * Kept only so unbind can find the back view again and remove the listener this class put on it.
   */
  private View backView;

  @UiThread
  public HealthyChargeActivity_ViewBinding(final HealthyChargeActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup searches under source and casts the result to the given class; the quoted text
    // only names the field in the error raised when the id is absent or the type does not match.
    target.mTvBatteryProgress = Utils.findRequiredViewAsType(source, R.id.tv_battery_progress, "field 'mTvBatteryProgress'", TextView.class);
    target.mSpeed = Utils.findRequiredViewAsType(source, R.id.ic_speed, "field 'mSpeed'", ImageView.class);
    target.mSpeedProgress = Utils.findRequiredViewAsType(source, R.id.ic_speed_progress, "field 'mSpeedProgress'", ImageView.class);
    target.mContinuous = Utils.findRequiredViewAsType(source, R.id.ic_continuous, "field 'mContinuous'", ImageView.class);
    target.mContinuousProgress = Utils.findRequiredViewAsType(source, R.id.ic_continuous_progress, "field 'mContinuousProgress'", ImageView.class);
    target.mTrickle = Utils.findRequiredViewAsType(source, R.id.ic_trickle, "field 'mTrickle'", ImageView.class);
    target.mTrickleProgress = Utils.findRequiredViewAsType(source, R.id.ic_trickle_progress, "field 'mTrickleProgress'", ImageView.class);
    // These links and mChargeValue use the untyped lookup, so the fields receive a plain View with
    // no cast.
    target.mLinkOne = Utils.findRequiredView(source, R.id.link_one, "field 'mLinkOne'");
    target.mLinkTwo = Utils.findRequiredView(source, R.id.link_two, "field 'mLinkTwo'");
    target.mTvSpeed = Utils.findRequiredViewAsType(source, R.id.tv_speed, "field 'mTvSpeed'", TextView.class);
    target.mTvContinuous = Utils.findRequiredViewAsType(source, R.id.tv_continuous, "field 'mTvContinuous'", TextView.class);
    target.mTvTrickle = Utils.findRequiredViewAsType(source, R.id.tv_trickle, "field 'mTvTrickle'", TextView.class);
    target.mBatteryContainer = Utils.findRequiredViewAsType(source, R.id.battery_container_total, "field 'mBatteryContainer'", FrameLayout.class);
    target.mBatteryDes = Utils.findRequiredViewAsType(source, R.id.usage_time_container, "field 'mBatteryDes'", LinearLayout.class);
    target.mBatteryStatus = Utils.findRequiredViewAsType(source, R.id.battery_status, "field 'mBatteryStatus'", LinearLayout.class);
    target.mTimeLeftDes = Utils.findRequiredViewAsType(source, R.id.time_left_des, "field 'mTimeLeftDes'", TextView.class);
    target.mTimeLeftHourValue = Utils.findRequiredViewAsType(source, R.id.left_time_hour_value, "field 'mTimeLeftHourValue'", TextView.class);
    target.mTimeLeftMinutesValue = Utils.findRequiredViewAsType(source, R.id.left_time_mins_value, "field 'mTimeLeftMinutesValue'", TextView.class);
    target.mChargeValue = Utils.findRequiredView(source, R.id.charge_value, "field 'mChargeValue'");
    target.mIvBatteryProgress = Utils.findRequiredViewAsType(source, R.id.iv_battery_progress, "field 'mIvBatteryProgress'", ImageView.class);
    target.mChargeTag = Utils.findRequiredViewAsType(source, R.id.charge_tag, "field 'mChargeTag'", ImageView.class);
    // The back control is bound to a method rather than a field, so the label names finishActivity
    // for the error message.
    view = Utils.findRequiredView(source, R.id.back, "method 'finishActivity'");
    backView = view;
    // ButterKnife's debouncing listener drops a second click that arrives before the first has
    // been handled, so two quick taps cannot call finishActivity twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.finishActivity();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is read into a local and the field is nulled before any work, so a repeated call
    // fails at the check instead of clearing fields again.
    HealthyChargeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvBatteryProgress = null;
    target.mSpeed = null;
    target.mSpeedProgress = null;
    target.mContinuous = null;
    target.mContinuousProgress = null;
    target.mTrickle = null;
    target.mTrickleProgress = null;
    target.mLinkOne = null;
    target.mLinkTwo = null;
    target.mTvSpeed = null;
    target.mTvContinuous = null;
    target.mTvTrickle = null;
    target.mBatteryContainer = null;
    target.mBatteryDes = null;
    target.mBatteryStatus = null;
    target.mTimeLeftDes = null;
    target.mTimeLeftHourValue = null;
    target.mTimeLeftMinutesValue = null;
    target.mChargeValue = null;
    target.mIvBatteryProgress = null;
    target.mChargeTag = null;

    // Removing the listener stops the back view from keeping the anonymous listener alive, and
    // with it the captured activity.
    backView.setOnClickListener(null);
    backView = null;
  }
}
