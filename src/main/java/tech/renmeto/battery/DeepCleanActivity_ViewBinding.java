/*
 * Binds views found under a root view into fields of a DeepCleanActivity, wires four views to its
 * click handlers, and undoes both on unbind. The constructor looks up each view by resource id
 * through Butter Knife's Utils, casting where a concrete type is needed. It also keeps its own
 * references to the clickable views, so unbind can still detach their listeners after the
 * activity's fields are cleared. The constructor must run before the activity reads any bound
 * field, and unbind may succeed only once.
 */
package tech.renmeto.battery;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tech.renmeto.battery.view.BatteryHorizontalProgress;
import tech.renmeto.battery.view.CustomFrameLayoutTwo;
import tech.renmeto.battery.windowmanager.DeepCleanAnimView;

public class DeepCleanActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, and a null value here is how a second unbind call is detected.
   */
  private DeepCleanActivity target;

  /**
   * Held apart from target.mSwitchContainer because unbind nulls that field before it removes the
   * listener.
   */
  private View viewSwitchContainer;

  private View viewAccessDialog;

  private View viewDialogClose;

  /**
   * This and viewDialogClose exist only in the binding and never on the activity, since those two
   * views are bound for their click handlers alone.
   */
  private View viewDialogContainer;

  @UiThread
  public DeepCleanActivity_ViewBinding(final DeepCleanActivity target, View source) {
    this.target = target;

    View view;
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'mLoadingView'", BatteryHorizontalProgress.class);
    target.mMask = Utils.findRequiredView(source, R.id.mask, "field 'mMask'");
    target.mRvApps = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRvApps'", RecyclerView.class);
    target.mLlContainer = Utils.findRequiredView(source, R.id.recycler_view_container, "field 'mLlContainer'");
    target.mHeadContainerOne = Utils.findRequiredView(source, R.id.head_container_one, "field 'mHeadContainerOne'");
    target.mHeadContainerTwo = Utils.findRequiredView(source, R.id.head_container_two, "field 'mHeadContainerTwo'");
    target.mRootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'mRootView'", CustomFrameLayoutTwo.class);
    target.mBottomLine = Utils.findRequiredView(source, R.id.bottom_lin, "field 'mBottomLine'");
    target.mBtnText = Utils.findRequiredViewAsType(source, R.id.btn_text, "field 'mBtnText'", TextView.class);
    target.mDeepCleanSwitch = Utils.findRequiredViewAsType(source, R.id.btn_switch, "field 'mDeepCleanSwitch'", ImageView.class);
    target.mDesContainer = Utils.findRequiredView(source, R.id.des_container, "field 'mDesContainer'");
    target.mTvAppsSize = Utils.findRequiredViewAsType(source, R.id.apps_size, "field 'mTvAppsSize'", TextView.class);
    // One view is both a field and a click target, so the lookup message names both, and the view
    // is stored on the activity and in viewSwitchContainer.
    view = Utils.findRequiredView(source, R.id.deep_clean_switch_container, "field 'mSwitchContainer' and method 'onDeelCleanSwitchClicked'");
    target.mSwitchContainer = view;
    viewSwitchContainer = view;
    // The debouncing listener filters repeated clicks, so a quick double tap reaches the handler
    // only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The handler is called by its exact name, so renaming the activity method means changing
        // this call too.
        target.onDeelCleanSwitchClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.open_access_dialog, "field 'mAccessDialog' and method 'onDialogFlClicked'");
    target.mAccessDialog = view;
    viewAccessDialog = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDialogFlClicked();
      }
    });
    target.mTopDots = Utils.findRequiredViewAsType(source, R.id.top_loading_dots, "field 'mTopDots'", ImageView.class);
    target.mDeepCleanAnimView = Utils.findRequiredViewAsType(source, R.id.deep_clean_anim_layout, "field 'mDeepCleanAnimView'", DeepCleanAnimView.class);
    target.mProtectionList = Utils.findRequiredView(source, R.id.protection_list, "field 'mProtectionList'");
    target.mAccessDialogEnableBtn = Utils.findRequiredView(source, R.id.enable_btn, "field 'mAccessDialogEnableBtn'");
    target.mCleanContent = Utils.findRequiredView(source, R.id.clean_content, "field 'mCleanContent'");
    target.mResultLayout = Utils.findRequiredView(source, R.id.memory_clean_result_layout, "field 'mResultLayout'");
    target.mCleanResultDone = Utils.findRequiredViewAsType(source, R.id.ic_clean_done, "field 'mCleanResultDone'", ImageView.class);
    target.mCleanResultDoneTwo = Utils.findRequiredViewAsType(source, R.id.ic_clean_done_two, "field 'mCleanResultDoneTwo'", ImageView.class);
    target.mExtendedMinsTv = Utils.findRequiredViewAsType(source, R.id.extended_mins_value, "field 'mExtendedMinsTv'", TextView.class);
    target.mCleanResultDes = Utils.findRequiredViewAsType(source, R.id.ic_clean_des, "field 'mCleanResultDes'", LinearLayout.class);
    target.mExtendedContainer = Utils.findRequiredViewAsType(source, R.id.extended_container, "field 'mExtendedContainer'", LinearLayout.class);
    target.mTimeLeftContainer = Utils.findRequiredViewAsType(source, R.id.time_left_container, "field 'mTimeLeftContainer'", LinearLayout.class);
    target.mResultDes = Utils.findRequiredViewAsType(source, R.id.tv_result_des, "field 'mResultDes'", TextView.class);
    target.mResultUsageHour = Utils.findRequiredViewAsType(source, R.id.result_usage_time_hour_value, "field 'mResultUsageHour'", TextView.class);
    target.mResultUsageMins = Utils.findRequiredViewAsType(source, R.id.result_usage_time_minutes_value, "field 'mResultUsageMins'", TextView.class);
    // No activity field is assigned here. The view is looked up only to attach closeDialog.
    view = Utils.findRequiredView(source, R.id.dialog_close, "method 'closeDialog'");
    viewDialogClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.closeDialog();
      }
    });
    view = Utils.findRequiredView(source, R.id.dialog_container, "method 'onDialogLlClicked'");
    viewDialogContainer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDialogLlClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local before the field is cleared, so the rest of the method works on the
    // activity while this binding already reads as unbound.
    DeepCleanActivity target = this.target;
    // A second call throws instead of passing silently, because the listener references below were
    // already nulled and would otherwise cause a NullPointerException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every view field lets the view tree be collected even if the activity object is
    // still referenced elsewhere.
    target.mLoadingView = null;
    target.mMask = null;
    target.mRvApps = null;
    target.mLlContainer = null;
    target.mHeadContainerOne = null;
    target.mHeadContainerTwo = null;
    target.mRootView = null;
    target.mBottomLine = null;
    target.mBtnText = null;
    target.mDeepCleanSwitch = null;
    target.mDesContainer = null;
    target.mTvAppsSize = null;
    target.mSwitchContainer = null;
    target.mAccessDialog = null;
    target.mTopDots = null;
    target.mDeepCleanAnimView = null;
    target.mProtectionList = null;
    target.mAccessDialogEnableBtn = null;
    target.mCleanContent = null;
    target.mResultLayout = null;
    target.mCleanResultDone = null;
    target.mCleanResultDoneTwo = null;
    target.mExtendedMinsTv = null;
    target.mCleanResultDes = null;
    target.mExtendedContainer = null;
    target.mTimeLeftContainer = null;
    target.mResultDes = null;
    target.mResultUsageHour = null;
    target.mResultUsageMins = null;

    // Each listener captured target, so a view left attached would keep the activity reachable.
    // Removing the listener and then dropping the binding's own reference breaks that path in both
    // directions.
    viewSwitchContainer.setOnClickListener(null);
    viewSwitchContainer = null;
    viewAccessDialog.setOnClickListener(null);
    viewAccessDialog = null;
    viewDialogClose.setOnClickListener(null);
    viewDialogClose = null;
    viewDialogContainer.setOnClickListener(null);
    viewDialogContainer = null;
  }
}
