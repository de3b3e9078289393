/*
 * Binds SplashActivity's logo, app-name and description fields to their views; findRequiredView
 * throws if any of them is missing. unbind sets the fields back to null and can run only once.
 */
package tech.renmeto.battery;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SplashActivity_ViewBinding implements Unbinder {
  private SplashActivity target;

  @UiThread
  public SplashActivity_ViewBinding(SplashActivity target, View source) {
    this.target = target;

    target.mLogo = Utils.findRequiredView(source, R.id.logo, "field 'mLogo'");
    target.mAppName = Utils.findRequiredView(source, R.id.app_name, "field 'mAppName'");
    target.mAppDes = Utils.findRequiredView(source, R.id.app_des, "field 'mAppDes'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SplashActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLogo = null;
    target.mAppName = null;
    target.mAppDes = null;
  }
}
