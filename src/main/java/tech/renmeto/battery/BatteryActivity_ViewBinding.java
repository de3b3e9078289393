/*
 * Connects a BatteryActivity to the views of its inflated layout. The constructor assigns
 * thirty-five required views to the activity's fields and sets click listeners on the rate,
 * feedback and menu views, which call onRateItemClicked, onFeedbackItemClicked and
 * onClickMenuHamburger. unbind must run at most once. It nulls every field the constructor
 * assigned and detaches all three listeners, so after that neither the activity nor the binding
 * keeps any of these views.
 */
package tech.renmeto.battery;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tech.renmeto.battery.view.BatteryHorizontalProgress;
import tech.renmeto.battery.view.DuoDrawerLayout;
import tech.renmeto.battery.view.MainFrameLayout;
import tech.renmeto.battery.view.particle.BottomBubbleView;

public class BatteryActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity between construction and unbind. It is null afterwards, which marks
   * the binding as spent.
   */
  private BatteryActivity target;
  
  /**
   * These three views are stored on the binding rather than on the activity. They are kept only so
   * that unbind can remove their listeners.
   */
  private View feedbackView;
  private View rateView;
  private View menuView;
  
  @UiThread
  public BatteryActivity_ViewBinding(BatteryActivity target, View source) {
    this.target = target;
    
    View view;
    // Each lookup throws an exception naming the quoted field when source has no view with that
    // id. If a later lookup fails, fields assigned earlier stay set on the activity.
    target.mProblemContainer = Utils.findRequiredView(source, R.id.find_problem_container, "field 'mProblemContainer'");
    // The typed lookup also casts the view to the given class. A view of a different type fails
    // with the quoted field named in the error.
    target.mIvBatteryProgress = Utils.findRequiredViewAsType(source, R.id.iv_battery_progress, "field 'mIvBatteryProgress'", ImageView.class);
    target.bubbleView = Utils.findRequiredViewAsType(source, R.id.bubble_view, "field 'bubbleView'", BottomBubbleView.class);
    target.mUsageTimeDes = Utils.findRequiredViewAsType(source, R.id.time_left_des, "field 'mUsageTimeDes'", TextView.class);
    target.mTimeLeftHourValue = Utils.findRequiredViewAsType(source, R.id.left_time_hour_value, "field 'mTimeLeftHourValue'", TextView.class);
    target.mTimeLeftMinutesValue = Utils.findRequiredViewAsType(source, R.id.left_time_mins_value, "field 'mTimeLeftMinutesValue'", TextView.class);
    target.mOptimizeText = Utils.findRequiredViewAsType(source, R.id.optimize_text, "field 'mOptimizeText'", TextView.class);
    target.mChargeTag = Utils.findRequiredViewAsType(source, R.id.charge_tag, "field 'mChargeTag'", ImageView.class);
    target.mUsageTimeContainer = Utils.findRequiredView(source, R.id.usage_time_container, "field 'mUsageTimeContainer'");
    target.mAppConsumePowerContainer = Utils.findRequiredView(source, R.id.find_apps_consume_power_container, "field 'mAppConsumePowerContainer'");
    target.mOptimizeContainer = Utils.findRequiredView(source, R.id.btn_optimize_container, "field 'mOptimizeContainer'");
    target.mFoundProblemDes = Utils.findRequiredViewAsType(source, R.id.found_problem_des, "field 'mFoundProblemDes'", TextView.class);
    target.mScanProgress = Utils.findRequiredViewAsType(source, R.id.scan_progress, "field 'mScanProgress'", BatteryHorizontalProgress.class);
    target.mBatteryContainer = Utils.findRequiredView(source, R.id.battery_container, "field 'mBatteryContainer'");
    target.mBatteryProgress = Utils.findRequiredViewAsType(source, R.id.tv_battery_progress, "field 'mBatteryProgress'", TextView.class);
    target.mHomeRedPoint = Utils.findRequiredView(source, R.id.main_home_red_point, "field 'mHomeRedPoint'");
    target.mMenuRedPoint = Utils.findRequiredView(source, R.id.menu_red_point, "field 'mMenuRedPoint'");
    target.mChargeImage = Utils.findRequiredView(source, R.id.charge_image, "field 'mChargeImage'");
    target.mModeImage = Utils.findRequiredView(source, R.id.mode_image, "field 'mModeImage'");
    target.mJunkCleanMenuItem = Utils.findRequiredView(source, R.id.menu_junk_cleaner, "field 'mJunkCleanMenuItem'");
    target.mMenuWhiteList = Utils.findRequiredView(source, R.id.menu_white_list, "field 'mMenuWhiteList'");
    target.mMenuOptimize = Utils.findRequiredView(source, R.id.menu_optimize, "field 'mMenuOptimize'");
    target.mOptimizeBtn = Utils.findRequiredView(source, R.id.optimize_btn, "field 'mOptimizeBtn'");
    target.mRankItem = Utils.findRequiredView(source, R.id.rank, "field 'mRankItem'");
    target.mChargeItem = Utils.findRequiredView(source, R.id.charge, "field 'mChargeItem'");
    target.mModeItem = Utils.findRequiredView(source, R.id.mode, "field 'mModeItem'");
    target.mCoolerItem = Utils.findRequiredView(source, R.id.cooler, "field 'mCoolerItem'");
    target.mJunkCleanItem = Utils.findRequiredView(source, R.id.junk_cleaner, "field 'mJunkCleanItem'");
    target.mCooler = Utils.findRequiredView(source, R.id.cooler_item, "field 'mCooler'");
    target.mShare = Utils.findRequiredView(source, R.id.share, "field 'mShare'");
    target.mSettingsItem = Utils.findRequiredView(source, R.id.settings, "field 'mSettingsItem'");
    // The drawer, mask and root must be exactly these custom or framework types in the layout, or
    // binding fails at this point.
    target.mDrawer = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawer'", DuoDrawerLayout.class);
    target.mMask = Utils.findRequiredViewAsType(source, R.id.mask, "field 'mMask'", FrameLayout.class);
    target.mRootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'mRootView'", MainFrameLayout.class);
    target.mMainPageTips = Utils.findRequiredViewAsType(source, R.id.main_page_tips, "field 'mMainPageTips'", TextView.class);
    // For click targets, the quoted text names the handler method, so a missing view reports which
    // handler could not be wired.
    view = Utils.findRequiredView(source, R.id.rate, "method 'onRateItemClicked'");
    rateView = view;
    // Debouncing collapses quick repeated taps into one call, so a double tap does not open the
    // rate flow twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // The listener captures the constructor's target parameter. The view therefore keeps the
        // activity reachable until unbind removes this listener.
        target.onRateItemClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.feedback, "method 'onFeedbackItemClicked'");
    feedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onFeedbackItemClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.menu, "method 'onClickMenuHamburger'");
    menuView = view;
    // Same pattern for the hamburger button: one debounced call into the activity per tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickMenuHamburger();
      }
    });
  }
  
  @Override
  @CallSuper
  public void unbind() {
    BatteryActivity target = this.target;
    // Because this.target is cleared just below, a second unbind ends here with an exception
    // instead of nulling fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    
    // This clears exactly the fields assigned in the constructor, in the same order. A view field
    // added to the constructor needs a matching line here, or the activity keeps that view after
    // unbind.
    target.mProblemContainer = null;
    target.mIvBatteryProgress = null;
    target.bubbleView = null;
    target.mUsageTimeDes = null;
    target.mTimeLeftHourValue = null;
    target.mTimeLeftMinutesValue = null;
    target.mOptimizeText = null;
    target.mChargeTag = null;
    target.mUsageTimeContainer = null;
    target.mAppConsumePowerContainer = null;
    target.mOptimizeContainer = null;
    target.mFoundProblemDes = null;
    target.mScanProgress = null;
    target.mBatteryContainer = null;
    target.mBatteryProgress = null;
    target.mHomeRedPoint = null;
    target.mMenuRedPoint = null;
    target.mChargeImage = null;
    target.mModeImage = null;
    target.mJunkCleanMenuItem = null;
    target.mMenuWhiteList = null;
    target.mMenuOptimize = null;
    target.mOptimizeBtn = null;
    target.mRankItem = null;
    target.mChargeItem = null;
    target.mModeItem = null;
    target.mCoolerItem = null;
    target.mJunkCleanItem = null;
    target.mCooler = null;
    target.mShare = null;
    target.mSettingsItem = null;
    target.mDrawer = null;
    target.mMask = null;
    target.mRootView = null;
    target.mMainPageTips = null;
    
    // Detaching the listeners breaks the link from each view back to the activity, and nulling the
    // stored views leaves the binding holding nothing.
    rateView.setOnClickListener(null);
    rateView = null;
    feedbackView.setOnClickListener(null);
    feedbackView = null;
    menuView.setOnClickListener(null);
    menuView = null;
  }
}
