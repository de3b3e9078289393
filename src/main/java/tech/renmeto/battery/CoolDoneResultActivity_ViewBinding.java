/*
 * Finds each bound view by id inside the given source view and stores it in the activity's fields;
 * unbind later sets those same fields back to null.
 */
package tech.renmeto.battery;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CoolDoneResultActivity_ViewBinding implements Unbinder {
  private CoolDoneResultActivity target;

  @UiThread
  public CoolDoneResultActivity_ViewBinding(CoolDoneResultActivity target, View source) {
    this.target = target;

    // findRequiredView fails with the quoted field description when the id is missing from the
    // source.
    target.mCircle = Utils.findRequiredView(source, R.id.circle, "field 'mCircle'");
    target.mSnow = Utils.findRequiredView(source, R.id.snow, "field 'mSnow'");
    target.mContainer = Utils.findRequiredView(source, R.id.container, "field 'mContainer'");
    target.mCoolerDownDes = Utils.findRequiredView(source, R.id.cooler_down_des, "field 'mCoolerDownDes'");
    target.mSmallSnow = Utils.findRequiredView(source, R.id.snow_small, "field 'mSmallSnow'");
    // The root view is also cast to FrameLayout, matching the field's type.
    target.mRootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'mRootView'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CoolDoneResultActivity target = this.target;
    // The target is set to null just below, so a second unbind call throws here instead of
    // clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCircle = null;
    target.mSnow = null;
    target.mContainer = null;
    target.mCoolerDownDes = null;
    target.mSmallSnow = null;
    target.mRootView = null;
  }
}
