/*
 * Wires the back view's click to WhiteListActivity.onBackBtnPressed through a debouncing listener,
 * which drops rapid repeat clicks. unbind clears the listener and can run only once; a second call
 * throws IllegalStateException.
 */
package tech.renmeto.battery;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class WhiteListActivity_ViewBinding implements Unbinder {
  private WhiteListActivity target;

  private View backView;

  @UiThread
  public WhiteListActivity_ViewBinding(WhiteListActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the layout has no back view.
    view = Utils.findRequiredView(source, R.id.back, "method 'onBackBtnPressed'");
    backView = view;
    // The reference is kept so unbind can remove this listener later.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBackBtnPressed();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WhiteListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}
