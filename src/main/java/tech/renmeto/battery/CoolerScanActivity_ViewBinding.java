/*
 * Fills each @BindView field of CoolerScanActivity from a root view, failing if a required id is
 * absent, and nulls those same fields again on unbind.
 */
package tech.renmeto.battery;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CoolerScanActivity_ViewBinding implements Unbinder {
  private CoolerScanActivity target;

  /**
   * Each lookup throws if its id is missing, naming the field in the message, so the activity
   * never gets a null view.
   */
  @UiThread
  public CoolerScanActivity_ViewBinding(CoolerScanActivity target, View source) {
    this.target = target;

    target.mCircle = Utils.findRequiredView(source, R.id.circle, "field 'mCircle'");
    target.mSnow = Utils.findRequiredView(source, R.id.snow, "field 'mSnow'");
    target.mContainer = Utils.findRequiredView(source, R.id.container, "field 'mContainer'");
    target.mCoolerDownDes = Utils.findRequiredView(source, R.id.cooler_down_des, "field 'mCoolerDownDes'");
    target.mSmallSnow = Utils.findRequiredView(source, R.id.snow_small, "field 'mSmallSnow'");
    target.mSnowLayout = Utils.findRequiredView(source, R.id.snow_layout, "field 'mSnowLayout'");
    target.mScanResultLayout = Utils.findRequiredView(source, R.id.scan_result_apps, "field 'mScanResultLayout'");
    target.mBottomLine = Utils.findRequiredView(source, R.id.bottom_lin, "field 'mBottomLine'");
  }

  @Override
  @CallSuper
  public void unbind() {
    CoolerScanActivity target = this.target;
    // A second unbind throws because the target was cleared by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCircle = null;
    target.mSnow = null;
    target.mContainer = null;
    target.mCoolerDownDes = null;
    target.mSmallSnow = null;
    target.mSnowLayout = null;
    target.mScanResultLayout = null;
    target.mBottomLine = null;
  }
}
