/*
 * Runs the app end to end under Robolectric and prints what it shows. It posts a sticky battery
 * broadcast, resolves and builds the launcher activity, and idles the main looper so the splash
 * starts its next activity, which is then built by hand from the recorded intent. It then clicks
 * Optimize, builds the screen started for result, and feeds that screen's result back to the main
 * screen around a stop and restart. After each stage printTexts dumps the visible texts, and the
 * final screen is laid out at 1080×1920 and saved as a PNG under target.
 */
package tech.renmeto.battery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: starts the app the way the launcher does, under Robolectric (its host here), and
 * shows the main screen. Run it with `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // the device's battery: 76% on battery power
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 76)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 310);
        // Sticky, so a receiver registered later for ACTION_BATTERY_CHANGED still gets this intent
        // at once, which is why it goes out before any activity is built. The temperature is in
        // tenths of a degree, so 310 is 31.0 °C.
        context.sendStickyBroadcast(battery);

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // get(0) throws IndexOutOfBoundsException if the package declares no launcher activity;
        // with several, the first match is taken.
        ResolveInfo launcher = context.getPackageManager().queryIntentActivities(launch, 0).get(0);
        System.out.println("Launcher activity: " + launcher.activityInfo.name);
        // Making the intent explicit gives the built activity both the MAIN launcher action and
        // its own component, as a launcher start would.
        launch.setClassName(context, launcher.activityInfo.name);
        // setup() runs the controller through create, start, resume and visible in one call.
        Activity splash = Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();

        // the splash hands over to the main screen after a moment
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Robolectric only records started activities, so the splash's intent is read back here
        // and its class is built from it; if nothing was started within the two idled seconds this
        // returns null and getComponent fails.
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The controller is kept, unlike the splash's, because the main screen is later paused,
        // stopped and restarted around the optimize screen.
        ActivityController<? extends Activity> mainController = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        Activity main = mainController.get();
        // Five seconds of main-looper time let delayed work posted by the main screen run before
        // its texts are printed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        System.out.println("Resumed screen: " + main.getClass().getName()
                + " (first start: an optimize is due, so it scans)");
        printTexts(main.getWindow().getDecorView());

        // the user taps Optimize, the optimize screen runs and returns to the main screen
        main.findViewById(R.id.menu_optimize).performClick();
        // The same recorded intent is used twice: to build the optimize screen and to match the
        // result handed back to main.
        Intent optimize = shadowOf(main).getNextStartedActivityForResult().intent;
        ActivityController<? extends Activity> optimizeController = Robolectric.buildActivity(
                Class.forName(optimize.getComponent().getClassName()).asSubclass(Activity.class), optimize).setup();
        // Ten idled seconds let the optimize screen's delayed work finish before its result code
        // and intent are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Activity optimizeScreen = optimizeController.get();
        // Main is stopped while the optimize screen is in front, receives the result while
        // stopped, and only then runs restart, start and resume, so its resume code sees the
        // result already delivered.
        mainController.pause().stop();
        shadowOf(main).receiveResult(optimize, shadowOf(optimizeScreen).getResultCode(),
                shadowOf(optimizeScreen).getResultIntent());
        optimizeController.pause().stop().destroy();
        mainController.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        System.out.println("Resumed screen: " + main.getClass().getName() + " (after Optimize)");
        View root = main.getWindow().getDecorView();
        printTexts(root);

        // Exact specs give the decor view a fixed size to match the bitmap; the class's NATIVE
        // graphics mode is what makes draw paint real pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory; FileOutputStream fails if no
        // target directory exists there.
        File picture = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + picture.getAbsolutePath());
    }

    /** Prints the text of every shown TextView, in layout order. */
    private static void printTexts(View view) {
        // The check comes before the TextView test, so nothing inside a GONE or INVISIBLE group is
        // printed even if its own children are visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews are skipped; subclasses such as Button match too, so their labels print
        // as well.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth-first in child index order, so a group's own text would print before its
            // children's.
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
