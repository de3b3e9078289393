/*
 * Base activity for the app's screens. In onCreate it makes the status bar transparent. Once a
 * layout is set through setContentView(int), it runs the onContentReady hook, creates an
 * app-events logger and registers with the shared event bus; onDestroy unregisters from the bus.
 * onResume and onPause report app activation and deactivation to the app-events logger. Subclasses
 * must set their layout through setContentView(int), or the hook and the bus registration never
 * happen.
 */
package tech.renmeto.battery;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.appevents.AppEventsLogger;

import org.greenrobot.eventbus.Subscribe;

import tech.renmeto.battery.event.EventBusHelper;
import tech.renmeto.battery.event.Events;

public class BaseActivity extends Activity {

  /**
   * Runs right after the layout is inflated and before the bus registration, so subclasses can
   * look up views here. It is empty by default.
   */
  protected void onContentReady() {

  }

  /**
   * Returns true only on API 21+, where the layout extends under a fully transparent status bar.
   * On API 19–20 it sets the translucent-status flag and returns false, and below API 19 it
   * changes nothing and also returns false.
   */
  public static boolean setTransparentStatusBar(Window window) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
      } else {
        // Below API 23 the light-status-bar flag does not exist, so only the fullscreen layout
        // flag is set.
        window.getDecorView()
            .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
      }
      // let the window draw the system bar backgrounds
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

      // change the status bar color
      window.setStatusBarColor(Color.TRANSPARENT);
      return true;
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
          WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
    return false;
  }

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // 设置透明状态栏
    setTransparentStatusBar(getWindow());
  }

  /**
   * Only this overload runs the hook, the logger setup and the bus registration;
   * setContentView(View) skips all three.
   */
  @Override public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    onContentReady();
    appEventsLogger = AppEventsLogger.newLogger(this);
    EventBusHelper.getInstance().register(this);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    EventBusHelper.getInstance().unregister(this);
  }

  @Subscribe public void receiveEmptyEvent(Events.EmptyEvent event) {

  }

  @Override protected void onSaveInstanceState(Bundle outState) {

  }

  private AppEventsLogger appEventsLogger;

  @Override protected void onResume() {
    super.onResume();
    // Paired with deactivateApp in onPause, so each foreground stretch is reported as one session.
    AppEventsLogger.activateApp(this);
  }

  @Override protected void onPause() {
    super.onPause();
    AppEventsLogger.deactivateApp(this);
  }
}
