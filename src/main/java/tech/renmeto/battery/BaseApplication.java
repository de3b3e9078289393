/*
 * Application subclass that exposes itself through a static accessor. At process start it sets up
 * event tracking and the Facebook SDK, and it records the first launch time only once. On low
 * memory it empties Glide's in-memory cache.
 */
package tech.renmeto.battery;

import android.support.multidex.MultiDexApplication;

import com.bumptech.glide.Glide;
import com.facebook.FacebookSdk;

import tech.renmeto.battery.util.EventTracker;
import tech.renmeto.battery.util.PrefsUtil;

public class BaseApplication
  extends MultiDexApplication
{
  private static BaseApplication instance;
  
  /**
   * Returns null until onCreate has run.
   */
  public static BaseApplication getInstance()
  {
    return instance;
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    instance = this;
    EventTracker.init(getApplicationContext());
    FacebookSdk.sdkInitialize(getApplicationContext());
    // -1 means the first launch time has not been stored yet
    if (PrefsUtil.getFirstLaunchTime(getApplicationContext()) == -1L)
    {
      PrefsUtil.setFirstLaunchTime(getApplicationContext(), System.currentTimeMillis());
    }
  }
  
  @Override
  public void onLowMemory()
  {
    super.onLowMemory();
    Glide.get(this).clearMemory();
  }
}
