/*
 * Runs the real BatteryActivity under Robolectric. Sticky battery broadcasts feed the screen, the
 * main looper is idled or stepped so its work runs, and the tests read back views, started intents
 * and dialogs. start() stores a last optimize time before building the activity, which sets
 * whether an optimize is due and so whether the screen scans or rests. battery() builds broadcasts
 * with scale 100 and AC power, so a level equals its percent. assertStarted and
 * assertOptimizeStarted each consume the next started intent, so their calls must follow the order
 * in which the screen starts activities.
 */
package tech.renmeto.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tech.renmeto.battery.TestSupport.runningApp;
import static tech.renmeto.battery.TestSupport.text;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import tech.renmeto.battery.cleannotification.NotificationWhiteList;
import tech.renmeto.battery.mode.ModeActivity;
import tech.renmeto.battery.share.ShareDialog;
import tech.renmeto.battery.util.PrefsUtil;
import tech.renmeto.battery.view.BatteryHeadView;
import tech.renmeto.battery.view.DuoDrawerLayout;
import tech.renmeto.battery.view.MainFrameLayout;

/** The main battery screen through the real activity. */
@RunWith(RobolectricTestRunner.class)
public class BatteryActivityTest {
    private Application app;

    @Before
    public void setUp() {
        // Robolectric gives each test a fresh application, so preferences and started intents do
        // not carry over from one test to the next.
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void statusFollowsBatteryBroadcasts() {
        BatteryActivity a = start(null, false).get();
        // A sticky broadcast reaches the activity's registered receiver; idling then runs the
        // delivery and the view updates.
        app.sendStickyBroadcast(battery(76, BatteryManager.BATTERY_STATUS_DISCHARGING));
        idle();
        assertEquals("76%", text(a, R.id.tv_battery_progress));
        assertEquals(View.GONE, shown(a, R.id.charge_tag));
        assertUsageTime(a);

        // While charging, the blinking tag and the bubbles never let the looper idle.
        deliver(a, 50, BatteryManager.BATTERY_STATUS_CHARGING);
        // The charging tag appears once the status is charging.
        assertEquals(View.VISIBLE, shown(a, R.id.charge_tag));
        // 50 % left on a wall charger at 90 s a percent
        assertTime(a, app.getString(R.string.charging_time), "01", "15");

        // At full charge the tag stays, but the label goes back to usage time instead of charging
        // time.
        deliver(a, 100, BatteryManager.BATTERY_STATUS_FULL);
        assertEquals(View.VISIBLE, shown(a, R.id.charge_tag));
        assertUsageTime(a);

        // Unplugged and discharging, the tag hides again.
        deliver(a, 40, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertEquals(View.GONE, shown(a, R.id.charge_tag));
        assertUsageTime(a);
    }

    /**
     * Robolectric plays an endless animator only twice, so the broadcasts go to the screen with
     * the looper held: every animator started stays counted until it is ended.
     */
    @Test
    public void oneChargeTagBlinkUntilTheScreenCloses() {
        // 0 makes an optimize due, as it does in start().
        PrefsUtil.setLastOptimizeTime(app, 0);
        // Only create() runs here, and the broadcasts go straight to onBatteryChanged.
        ActivityController<BatteryActivity> c = Robolectric.buildActivity(BatteryActivity.class).create();
        // This is a baseline, because other animators may already be counted.
        int before = ValueAnimator.getCurrentAnimationsCount();
        c.get().onBatteryChanged(battery(50, BatteryManager.BATTERY_STATUS_CHARGING));
        // A second charging broadcast must not start a second blink.
        c.get().onBatteryChanged(battery(51, BatteryManager.BATTERY_STATUS_CHARGING));
        assertEquals(before + 1, ValueAnimator.getCurrentAnimationsCount());
        // Destroying the screen must end the blink and drop the count back to the baseline.
        c.destroy();
        assertEquals(before, ValueAnimator.getCurrentAnimationsCount());
    }

    @Test
    public void batteryHeadViewDrawsFromEveryConstructor() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888));
        // This passes if drawing throws nothing for either constructor.
        for (BatteryHeadView head : new BatteryHeadView[] {new BatteryHeadView(app),
                new BatteryHeadView(app, null, 0)}) {
            head.layout(0, 0, 20, 10);
            head.draw(canvas);
        }
    }

    @Test
    public void levelIconBuckets() {
        // Each entry is the top level of a bucket. The bucket starts one above the previous top.
        int[] tops = {10, 20, 30, 40, 50, 60, 70, 80, 90, 99, 100};
        int[] icons = {R.drawable.battery_progress_10, R.drawable.battery_progress_20,
                R.drawable.battery_progress_30, R.drawable.battery_progress_40,
                R.drawable.battery_progress_50, R.drawable.battery_progress_60,
                R.drawable.battery_progress_70, R.drawable.battery_progress_80,
                R.drawable.battery_progress_90, R.drawable.battery_progress_99,
                R.drawable.battery_progress_100};
        BatteryActivity a = start(null, false).get();
        ImageView icon = a.findViewById(R.id.iv_battery_progress);
        for (int i = 0; i < tops.length; i++) {
            // Both ends of each bucket are checked. The first bucket is tested at 0 and 10, the 99
            // bucket at 91 and 99, and the 100 bucket only at 100.
            for (int level : new int[] {i == 0 ? 0 : tops[i - 1] + 1, tops[i]}) {
                app.sendStickyBroadcast(battery(level, BatteryManager.BATTERY_STATUS_DISCHARGING));
                idle();
                // The drawable is matched by the resource it was loaded from.
                assertEquals("level " + level, icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            }
        }
    }

    @Test
    public void scanCountsRunningAppsNotWhiteListed() throws Exception {
        // Clearing the singleton through reflection makes the next getInstance build a fresh white
        // list, so no entry from an earlier run is counted.
        Field instance = NotificationWhiteList.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
        // Three running apps with one white-listed should leave 2 to report.
        for (String name : new String[] {"com.example.one", "com.example.two", "com.example.white"}) {
            services.add(runningApp(app, name, name + " app", false));
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(services);
        NotificationWhiteList.getInstance(app).addWhiteItem(app, "com.example.white");

        // An optimize is due, so the screen scans on start.
        BatteryActivity a = start(null, true).get();
        assertEquals(View.VISIBLE, shown(a, R.id.scan_progress));
        assertEquals(app.getString(R.string.scaning), text(a, R.id.optimize_text));
        // For up to 500 rounds, this sleeps 20 ms of real time and advances the looper 100 ms. It
        // stops once the result text is set and the button reads optimize again.
        for (int i = 0; i < 500 && (text(a, R.id.found_problem_des).isEmpty()
                || !app.getString(R.string.optimize).equals(text(a, R.id.optimize_text))); i++) {
            Thread.sleep(20);
            looper().idleFor(Duration.ofMillis(100));
        }
        // Only com.example.one and com.example.two are counted; the white-listed app is left out.
        assertEquals("2 " + app.getString(R.string.scan_memory), text(a, R.id.found_problem_des));
        assertEquals(View.VISIBLE, shown(a, R.id.find_problem_container));
        assertEquals(View.GONE, shown(a, R.id.battery_container));
        assertEquals(app.getString(R.string.optimize), text(a, R.id.optimize_text));
    }

    @Test
    public void optimizeReturnsBlueLayoutAndAsksForRatingOnce() {
        BatteryActivity a = start(null, true).get();
        // Five seconds of looper time lets the scan finish before the button is tapped.
        looper().idleFor(Duration.ofSeconds(5));
        View button = a.findViewById(R.id.btn_optimize_container);
        long t = SystemClock.uptimeMillis();
        // The tap is delivered as a down event and an up event 50 ms later instead of
        // performClick.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        looper().idleFor(Duration.ofSeconds(3));
        // The button must start DeepCleanActivity for a result.
        assertOptimizeStarted(a);

        // The menu item starts the same optimize.
        a.findViewById(R.id.menu_optimize).performClick();
        Intent optimize = assertOptimizeStarted(a);
        // A successful result carrying a time of 12 restores the blue, resting layout.
        shadowOf(a).receiveResult(optimize, Activity.RESULT_OK, new Intent().putExtra("time", 12f));
        assertEquals(app.getResources().getColor(R.color.main_bg_color_blue),
                ((MainFrameLayout) a.findViewById(R.id.root_view)).getBgColor());
        assertEquals(View.VISIBLE, shown(a, R.id.battery_container));
        assertEquals(View.VISIBLE, shown(a, R.id.usage_time_container));
        assertEquals(View.GONE, shown(a, R.id.find_problem_container));
        // The first successful optimize shows the rate dialog.
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate instanceof RateUsDialog && rate.isShowing());

        a.findViewById(R.id.menu_optimize).performClick();
        // A second successful result must not show a new dialog; the latest dialog is still the
        // first one.
        shadowOf(a).receiveResult(assertOptimizeStarted(a), Activity.RESULT_OK, new Intent().putExtra("time", 12f));
        assertSame(rate, ShadowDialog.getLatestDialog());
    }

    @Test
    public void tilesAndMenuItemsOpenTheirScreens() {
        BatteryActivity a = start(null, false).get();
        // Each click must start its own screen. A click that started nothing would shift every
        // later check onto the wrong intent.
        click(a, R.id.mode, ModeActivity.class);
        click(a, R.id.charge, HealthyChargeActivity.class);
        click(a, R.id.junk_cleaner, JunkFileCleanActivity.class);
        click(a, R.id.rank, AppRankActivity.class);
        click(a, R.id.cooler, CoolerScanActivity.class);
        click(a, R.id.cooler_item, CoolerScanActivity.class);
        click(a, R.id.menu_white_list, WhiteListActivity.class);
        click(a, R.id.settings, SettingsActivity.class);

        a.findViewById(R.id.rate).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RateUsDialog);
        // Idling lets the rate dialog settle before the feedback click.
        idle();
        // Fake device values feed the mail subject checked below.
        ShadowBuild.setModel("Model X");
        ShadowBuild.setManufacturer("Maker Y");
        a.findViewById(R.id.feedback).performClick();
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // The subject is the feedback_email_title string, formatted with the model, the
        // manufacturer and the release.
        assertEquals(app.getString(R.string.feedback_email_title, "Model X", "Maker Y", Build.VERSION.RELEASE),
                mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void shareDialogSharesStoreLinkAndCloses() {
        BatteryActivity a = start(null, false).get();
        a.findViewById(R.id.share).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof ShareDialog && share.isShowing());
        share.findViewById(R.id.share_btn).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text ends with the store query for this package.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=" + app.getPackageName()));
        // Sharing closes the dialog.
        assertFalse(share.isShowing());
    }

    @Test
    public void junkMenuItemHidesRedDotsForGood() {
        BatteryActivity a = start(null, false).get();
        // With the flag unset in a fresh app, the red dot shows.
        assertEquals(View.VISIBLE, shown(a, R.id.main_home_red_point));
        // Opening the junk cleaner from the menu stores the flag and hides both dots.
        click(a, R.id.menu_junk_cleaner, JunkFileCleanActivity.class);
        assertEquals(View.GONE, shown(a, R.id.main_home_red_point));
        assertEquals(View.GONE, shown(a, R.id.menu_red_point));

        // A new activity reads the stored flag, so the dots stay hidden.
        BatteryActivity again = start(null, false).get();
        assertEquals(View.GONE, shown(again, R.id.main_home_red_point));
        assertEquals(View.GONE, shown(again, R.id.menu_red_point));
    }

    @Test
    public void hamburgerOpensDrawerAndMaskClosesIt() {
        assertEquals(0x7f090113, R.id.menu);
        BatteryActivity a = start(null, false).get();
        DuoDrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        View mask = a.findViewById(R.id.mask);
        // The mask ignores clicks while the drawer is closed.
        assertFalse(mask.isClickable());
        a.findViewById(R.id.menu).performClick();
        // The drawer only moves as frames are drawn, so frames must be drawn before its state is
        // checked.
        frames(a);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // Fully open, the mask is fully opaque and takes clicks.
        assertEquals(1f, mask.getAlpha(), 0.01f);
        assertTrue(mask.isClickable());

        // A click on the mask closes the drawer and resets the mask.
        mask.performClick();
        frames(a);
        assertFalse(drawer.isDrawerVisible(GravityCompat.START));
        assertEquals(0f, mask.getAlpha(), 0.01f);
        assertFalse(mask.isClickable());
    }

    @Test
    public void startExtraOpensItsScreen() {
        // Routes and screens are matched by index.
        String[] routes = {"clean", "charge", "cooler", "mode"};
        Class<?>[] screens = {DeepCleanActivity.class, HealthyChargeActivity.class,
                CoolerScanActivity.class, ModeActivity.class};
        for (int i = 0; i < routes.length; i++) {
            ActivityController<BatteryActivity> c = start(routes[i], false);
            assertStarted(screens[i]);
            // The next route wraps around, so after mode the running activity is sent clean.
            int j = (i + 1) % routes.length;
            // The same activity must also route an extra that arrives through onNewIntent.
            c.newIntent(new Intent(app, BatteryActivity.class).putExtra("start", routes[j]));
            assertStarted(screens[j]);
            // Each round's activity is torn down before the next one starts.
            c.pause().stop().destroy();
        }
        // both cooler routes give it the battery temperature, 41.0 °C here
        app.sendStickyBroadcast(battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 410));
        // EXTRA_TEMPERATURE is in tenths of a degree, so 410 gives 41.0.
        ActivityController<BatteryActivity> c = start("cooler", false);
        assertEquals(41f, assertStarted(CoolerScanActivity.class).getFloatExtra("temperature", 0), 0.01f);
        c.newIntent(new Intent(app, BatteryActivity.class).putExtra("start", "cooler"));
        assertEquals(41f, assertStarted(CoolerScanActivity.class).getFloatExtra("temperature", 0), 0.01f);
    }

    private ActivityController<BatteryActivity> start(String route, boolean optimizeDue) {
        // 0 makes an optimize due; the current time means none is due.
        PrefsUtil.setLastOptimizeTime(app, optimizeDue ? 0 : System.currentTimeMillis());
        Intent intent = new Intent(app, BatteryActivity.class).putExtra("start", route);
        // setup() runs create, start, postCreate, resume and visible, then queued tasks are idled.
        ActivityController<BatteryActivity> c = Robolectric.buildActivity(BatteryActivity.class, intent).setup();
        idle();
        return c;
    }

    private static Intent battery(int level, int status) {
        // With scale 100, the level is the percent the screen shows.
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC);
    }

    /** Sends a broadcast and runs queued tasks one by one until the screen shows its level. */
    private void deliver(Activity a, int level, int status) {
        app.sendStickyBroadcast(battery(level, status));
        // Tasks run one at a time, at most 1000, stopping as soon as the level text matches.
        for (int i = 0; i < 1000 && !(level + "%").equals(text(a, R.id.tv_battery_progress)); i++) {
            looper().runOneTask();
        }
    }

    /** Draws a second of frames: the drawer slides only as frames are drawn. */
    private static void frames(Activity a) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 10; i++) {
            // Ten steps of 100 ms give one second of frames.
            looper().idleFor(Duration.ofMillis(100));
            a.getWindow().getDecorView().draw(canvas);
        }
    }

    private static void idle() {
        looper().idle();
    }

    private static ShadowLooper looper() {
        return shadowOf(Looper.getMainLooper());
    }

    private static int shown(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /** No optimize is due, so the stored usage time shows: none yet, which reads 00 h 01 min. */
    private void assertUsageTime(Activity a) {
        // This expects the usage_time label with hours 00 and minutes 01.
        assertTime(a, app.getString(R.string.usage_time), "00", "01");
    }

    private static void assertTime(Activity a, String label, String hours, String minutes) {
        assertEquals(label, text(a, R.id.time_left_des));
        assertEquals(hours, text(a, R.id.left_time_hour_value));
        assertEquals(minutes, text(a, R.id.left_time_mins_value));
    }

    private void click(Activity a, int id, Class<?> screen) {
        a.findViewById(id).performClick();
        assertStarted(screen);
    }

    private Intent assertStarted(Class<?> screen) {
        // Each call removes one intent from the queue of started activities.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(screen.getSimpleName() + " not started", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static Intent assertOptimizeStarted(Activity a) {
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertNotNull(started);
        // Request code 2 is the one the screen uses to start the optimize.
        assertEquals(2, started.requestCode);
        assertEquals(DeepCleanActivity.class.getName(), started.intent.getComponent().getClassName());
        return started.intent;
    }
}
