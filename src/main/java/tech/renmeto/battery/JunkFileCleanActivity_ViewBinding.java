/*
 * Connects the views of a JunkFileCleanActivity layout to the activity's fields and sends clicks
 * on the back control to onBcakBtnClicked, then reverses all of it in unbind. The constructor
 * resolves every required id under the source view, with some views typed as TextView, ImageView,
 * LinearLayout or the BatteryCircleProgress view, and others left as a plain View. The stored
 * target links the two methods, and clearing it marks the bindings as spent. unbind nulls every
 * field it set and detaches the one click listener it added.
 */
package tech.renmeto.battery;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tech.renmeto.battery.view.BatteryCircleProgress;

public class JunkFileCleanActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled at the start of unbind; its null state is how a repeated
   * unbind is detected.
   */
  private JunkFileCleanActivity target;

  /**
   * Remembered only so unbind can take the click listener off the back view.
   */
  private View backView;

  @UiThread
  public JunkFileCleanActivity_ViewBinding(final JunkFileCleanActivity target, View source) {
    this.target = target;

    View view;
    // A lookup fails with an error that quotes the field label when the id is missing from source
    // or the view is not of the requested class, so the layout must contain every id listed here.
    target.mMemoryJunk = Utils.findRequiredViewAsType(source, R.id.memory_junk, "field 'mMemoryJunk'", TextView.class);
    // Containers and icons bound with the untyped lookup stay plain View fields, and the activity
    // has to cast them before using any subclass method.
    target.mScanAnimContainer = Utils.findRequiredView(source, R.id.scan_anim_container, "field 'mScanAnimContainer'");
    target.mScanLayout = Utils.findRequiredView(source, R.id.junk_cleaner_scan_layout, "field 'mScanLayout'");
    target.mSystemJunk = Utils.findRequiredViewAsType(source, R.id.system_junk, "field 'mSystemJunk'", TextView.class);
    target.mAppJunk = Utils.findRequiredViewAsType(source, R.id.app_junk, "field 'mAppJunk'", TextView.class);
    target.mJunkTotalSize = Utils.findRequiredViewAsType(source, R.id.junk_size, "field 'mJunkTotalSize'", TextView.class);
    target.mResultJunkTotalSize = Utils.findRequiredViewAsType(source, R.id.result_list_junk_size, "field 'mResultJunkTotalSize'", TextView.class);
    target.mResultJunkSizeUnit = Utils.findRequiredViewAsType(source, R.id.result_list_junk_size_unit, "field 'mResultJunkSizeUnit'", TextView.class);
    target.mJunkSizeUnit = Utils.findRequiredViewAsType(source, R.id.junk_size_unit, "field 'mJunkSizeUnit'", TextView.class);
    target.mScanningFile = Utils.findRequiredViewAsType(source, R.id.scanning_file, "field 'mScanningFile'", TextView.class);
    // The scan and clean progress fields are both cast to the custom BatteryCircleProgress class,
    // so their layout elements must be that view or a subclass of it.
    target.mScanProgress = Utils.findRequiredViewAsType(source, R.id.scan_progress, "field 'mScanProgress'", BatteryCircleProgress.class);
    target.mScaningCircleIc = Utils.findRequiredView(source, R.id.junk_cleaner_circle_ic, "field 'mScaningCircleIc'");
    target.mScaningSearchIc = Utils.findRequiredView(source, R.id.junk_cleaner_scan_ic, "field 'mScaningSearchIc'");
    target.mCleanerResultList = Utils.findRequiredView(source, R.id.junk_cleaner_result_list, "field 'mCleanerResultList'");
    target.mCleanBtn = Utils.findRequiredView(source, R.id.clean_btn, "field 'mCleanBtn'");
    target.mMemoryItem = Utils.findRequiredView(source, R.id.memory_junk_container, "field 'mMemoryItem'");
    target.mSystemCacheItem = Utils.findRequiredView(source, R.id.system_junk_container, "field 'mSystemCacheItem'");
    target.mAppItem = Utils.findRequiredView(source, R.id.app_junk_container, "field 'mAppItem'");
    target.mBottomLine = Utils.findRequiredView(source, R.id.bottom_lin, "field 'mBottomLine'");
    target.mHeadLine = Utils.findRequiredView(source, R.id.head_line, "field 'mHeadLine'");
    target.mCleanLayout = Utils.findRequiredView(source, R.id.junk_cleaner_clean_layout, "field 'mCleanLayout'");
    target.mCleanWindAnim = Utils.findRequiredView(source, R.id.junk_clean_wind_ic, "field 'mCleanWindAnim'");
    target.mCleanPageJunkSize = Utils.findRequiredViewAsType(source, R.id.clean_page_junk_size, "field 'mCleanPageJunkSize'", TextView.class);
    target.mCleanPageJunkSizeUnit = Utils.findRequiredViewAsType(source, R.id.clean_page_junk_size_unit, "field 'mCleanPageJunkSizeUnit'", TextView.class);
    target.mCleanProgress = Utils.findRequiredViewAsType(source, R.id.clean_progress, "field 'mCleanProgress'", BatteryCircleProgress.class);
    target.mFreeUpMemoryResult = Utils.findRequiredView(source, R.id.free_up_memory_result, "field 'mFreeUpMemoryResult'");
    target.mFreeUpMemorySize = Utils.findRequiredViewAsType(source, R.id.free_up_memory_size, "field 'mFreeUpMemorySize'", TextView.class);
    target.mFreeUpMemorySizeUnit = Utils.findRequiredViewAsType(source, R.id.free_up_memory_size_unit, "field 'mFreeUpMemorySizeUnit'", TextView.class);
    target.mCleanResultDone = Utils.findRequiredViewAsType(source, R.id.ic_clean_done, "field 'mCleanResultDone'", ImageView.class);
    target.mCleanResultDes = Utils.findRequiredViewAsType(source, R.id.ic_clean_des, "field 'mCleanResultDes'", LinearLayout.class);
    target.mScanningDes = Utils.findRequiredView(source, R.id.scanning_des, "field 'mScanningDes'");
    target.mResultDes = Utils.findRequiredViewAsType(source, R.id.tv_result_des, "field 'mResultDes'", TextView.class);
    // The back id is bound for a method, so the error label names onBcakBtnClicked exactly as the
    // activity declares it.
    view = Utils.findRequiredView(source, R.id.back, "method 'onBcakBtnClicked'");
    backView = view;
    // The debouncing listener ignores a second click that arrives before the first is handled, so
    // repeated taps cannot fire the back handler twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBcakBtnClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied and the field nulled before the fields are cleared; a second call finds
    // null and throws instead of running again.
    JunkFileCleanActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field assigned in the constructor is reset here, so the activity holds no view
    // references after unbind; a field added to the constructor needs a matching line here.
    target.mMemoryJunk = null;
    target.mScanAnimContainer = null;
    target.mScanLayout = null;
    target.mSystemJunk = null;
    target.mAppJunk = null;
    target.mJunkTotalSize = null;
    target.mResultJunkTotalSize = null;
    target.mResultJunkSizeUnit = null;
    target.mJunkSizeUnit = null;
    target.mScanningFile = null;
    target.mScanProgress = null;
    target.mScaningCircleIc = null;
    target.mScaningSearchIc = null;
    target.mCleanerResultList = null;
    target.mCleanBtn = null;
    target.mMemoryItem = null;
    target.mSystemCacheItem = null;
    target.mAppItem = null;
    target.mBottomLine = null;
    target.mHeadLine = null;
    target.mCleanLayout = null;
    target.mCleanWindAnim = null;
    target.mCleanPageJunkSize = null;
    target.mCleanPageJunkSizeUnit = null;
    target.mCleanProgress = null;
    target.mFreeUpMemoryResult = null;
    target.mFreeUpMemorySize = null;
    target.mFreeUpMemorySizeUnit = null;
    target.mCleanResultDone = null;
    target.mCleanResultDes = null;
    target.mScanningDes = null;
    target.mResultDes = null;

    // Detaching the listener drops the back view's reference to the anonymous listener, which
    // captures the activity.
    backView.setOnClickListener(null);
    backView = null;
  }
}
