/*
 * Static helpers shared by the screen tests. runningApp installs a package in Robolectric's
 * package manager and pairs it with a running-service record whose process name is the package
 * name; text and touch read and poke views; idle and waitFor advance the main looper so posted
 * work runs.
 */
package tech.renmeto.battery;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Small steps the screen tests share. */
final class TestSupport {

    private TestSupport() {
    }

    /** Installs an app with a String label and returns a running service in its process. */
    static ActivityManager.RunningServiceInfo runningApp(Context context, String pkg, String label, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // nonLocalizedLabel is the label the package manager returns when no string resource is
        // set, so callers see the given String as the app name.
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(context.getPackageManager()).installPackage(info);
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.process = pkg;
        return service;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // One event of the given action at (1, 1) with equal down and event times; a DOWN call
        // followed by an UP call makes a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Polls up to 20 s for worker threads, running the main looper between tries. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each try sleeps 50 ms of real time so worker threads can progress, then runs 100 ms of
        // looper time so what they posted lands; the condition is checked once more after the loop
        // so the assert reports its final state.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("condition not met in time", condition.call());
    }
}
