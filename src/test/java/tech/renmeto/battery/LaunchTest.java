/*
 * Checks the start path from the launcher and the application's low-memory handling. The first
 * test finds the launcher activity through the package manager and runs it until it starts
 * BatteryActivity. It then builds that screen from the started intent and reads the level from a
 * sticky battery intent sent up front. The second test puts a bitmap into Glide's pool and checks
 * that onLowMemory leaves nothing to take back out.
 */
package tech.renmeto.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher start: splash, then the main battery screen; the application on low memory. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherStartReachesMainBatteryScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Sticky, so the main screen built later can read 76% from it.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 76).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // Looks the launcher activity up in the manifest instead of naming it, and requires
        // exactly one.
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(launch, 0);
        assertEquals(1, found.size());
        launch.setClassName(context, found.get(0).activityInfo.name);
        Activity splash = Robolectric.buildActivity(
                Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class), launch)
                .setup().get();

        // Advances the main looper's clock by two seconds so that the splash's delayed work runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(BatteryActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Built with the intent the splash started, so anything that intent carries reaches the
        // screen.
        Activity main = Robolectric.buildActivity(BatteryActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("76%", ((TextView) main.findViewById(R.id.tv_battery_progress)).getText().toString());
    }

    @Test
    public void lowMemoryEmptiesTheImageCache() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        BitmapPool pool = Glide.get(app).getBitmapPool();
        // The pool must accept the bitmap, otherwise the null checked below would prove nothing.
        assertTrue(pool.put(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        app.onLowMemory();
        // Null means onLowMemory cleared the pool.
        assertNull(pool.get(8, 8, Bitmap.Config.ARGB_8888));
    }
}
