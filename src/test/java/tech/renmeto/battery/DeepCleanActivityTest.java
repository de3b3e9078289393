/*
 * Robolectric tests for the optimize screen, its overlay animation view, the SettingAbService
 * accessibility service and PermissionUtil's enabled check. setUp sets a half-charged battery and
 * three running apps, and startAndScan waits on the activity's mScanComplete flag before showing
 * the screen. The clean tests expect ticked apps to be force-stopped, the minutes returned as the
 * "time" result extra, and the usage time and clean times written through PrefsUtil. Deep clean is
 * expected only when this app's service is listed in the secure setting and the preference is on.
 * The nested shadow adds subtree text search so the service can find buttons in synthetic
 * accessibility events.
 */
package tech.renmeto.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tech.renmeto.battery.TestSupport.idle;
import static tech.renmeto.battery.TestSupport.runningApp;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityNodeInfo;
import org.robolectric.shadows.ShadowAccessibilityRecord;

import tech.renmeto.battery.newclean.SettingAbService;
import tech.renmeto.battery.util.PermissionUtil;
import tech.renmeto.battery.util.PrefsUtil;
import tech.renmeto.battery.windowmanager.DeepCleanAnimView;

/** The optimize screen: scan, selection, normal and deep clean with its accessibility service, the not-due branch. */
@RunWith(RobolectricTestRunner.class)
public class DeepCleanActivityTest {
    /**
     * The order matters: normal clean stops these from last to first, and deep clean opens their
     * info pages first to last.
     */
    private static final List<String> APPS = Arrays.asList("org.example.notes", "org.example.maps", "org.example.chat");
    private Context context;

    /** Battery at 50% (3 minutes per app) and three installed, non-system apps running. */
    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // 50 of a scale of 100 is 50%, which the javadoc above ties to 3 minutes per app, so the
        // three apps give 9 minutes.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100));
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
        for (String pkg : APPS) {
            // The label drops the 12-character "org.example." prefix, e.g. "org.example.notes"
            // becomes "notes".
            services.add(runningApp(context, pkg, pkg.substring(12), false));
        }
        shadowOf(activityManager()).setServices(services);
    }

    @Test
    public void normalCleanStopsTheSelectedAppsAndReturnsTheMinutes() {
        DeepCleanActivity activity = startAndScan().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        TextView button = activity.findViewById(R.id.btn_text);
        assertEquals(3, list.getAdapter().getItemCount());
        // Three ticked apps at 3 minutes each.
        assertEquals("Extend by 9 min", button.getText().toString());
        // The deep-clean switch stays hidden here because this app's accessibility service is not
        // enabled.
        assertEquals(View.GONE, activity.findViewById(R.id.deep_clean_switch_container).getVisibility());

        // Tapping the row's ripple unticks the second app, leaving 2 × 3 = 6 minutes.
        row(list, 1).findViewById(R.id.ripple).performClick();
        idle(1);
        assertEquals("Extend by 6 min", button.getText().toString());

        press(button);
        // Enough frames for the clean's animations to finish and the rows to be removed.
        idle(20);
        assertEquals(0, list.getAdapter().getItemCount());
        // the removed rows, the unselected one too, have left the list
        assertEquals(0, list.getChildCount());
        assertEquals("6", ((TextView) activity.findViewById(R.id.extended_mins_value)).getText().toString());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(6f, shadowOf(activity).getResultIntent().getFloatExtra("time", -1), 0.001f);
        // 6 minutes stored in milliseconds: 6 × 60 × 1000 = 360000.
        assertEquals(6 * 60 * 1000L, PrefsUtil.getUsageTime(context));
        assertTrue(PrefsUtil.getLastOptimizeTime(context) > 0);
        assertTrue(PrefsUtil.getLastCleanTime(context) > 0);
        assertTrue(shadowOf(activityManager()).isPackageForceStopped(APPS.get(0)));
        assertFalse(shadowOf(activityManager()).isPackageForceStopped(APPS.get(1)));
        assertTrue(shadowOf(activityManager()).isPackageForceStopped(APPS.get(2)));
        // stopped from the end of the list back to the start
        assertEquals(APPS.get(0), shadowOf(activityManager()).getBackgroundPackage());
    }

    @Test
    public void selectingNoAppDisablesTheButton() {
        DeepCleanActivity activity = startAndScan().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        TextView button = activity.findViewById(R.id.btn_text);
        for (int i = 0; i < 3; i++) {
            // Every row starts ticked, so one checkbox click per row unticks all three.
            row(list, i).findViewById(R.id.cpu_checkbox).performClick();
            idle(1);
        }
        assertFalse(button.isEnabled());
        assertEquals("Extend by 0 min", button.getText().toString());
        // Re-ticking one app restores 3 minutes and re-enables the button.
        row(list, 2).findViewById(R.id.cpu_checkbox).performClick();
        idle(1);
        assertTrue(button.isEnabled());
        assertEquals("Extend by 3 min", button.getText().toString());
    }

    @Test
    public void notDueShowsTheStoredUsageTimeWithoutScanning() {
        // An optimize stamped just now means a clean is not due, so no scan is expected.
        PrefsUtil.setLastOptimizeTime(context, System.currentTimeMillis());
        // 2 h 5 min in milliseconds (7500000), expected as zero-padded "02" and "05".
        long usage = (2 * 60 + 5) * 60 * 1000L;
        PrefsUtil.saveUsageTime(context, usage);
        DeepCleanActivity activity = Robolectric.buildActivity(DeepCleanActivity.class).setup().get();
        idle(6);
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.memory_clean_result_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.time_left_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.extended_container).getVisibility());
        assertEquals("02", ((TextView) activity.findViewById(R.id.result_usage_time_hour_value)).getText().toString());
        assertEquals("05", ((TextView) activity.findViewById(R.id.result_usage_time_minutes_value)).getText().toString());
        // No result is set on this branch, so Android's default RESULT_CANCELED remains.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // The stored usage time must be left unchanged when no clean runs.
        assertEquals(usage, PrefsUtil.getUsageTime(context));
    }

    @Test
    public void deepCleanOpensEachAppInfoPage() {
        // Without an activity resolving ACTION_ACCESSIBILITY_SETTINGS, starting the settings
        // intent in Robolectric would have no target.
        allowAccessibilitySettings();
        // Listing this app's service makes PermissionUtil report accessibility as enabled.
        enableServices(new ComponentName(context, SettingAbService.class).flattenToString());
        PrefsUtil.setDeepCleanOn(context, true);

        DeepCleanActivity activity = startAndScan().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.deep_clean_switch_container).getVisibility());
        press(activity.findViewById(R.id.btn_text));
        idle(20);
        List<String> opened = new ArrayList<>();
        Intent started;
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            if (Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(started.getAction())) {
                // Popping yields the newest intent first, so prepending restores start order; the
                // data is "package:<name>", whose scheme-specific part is the package.
                opened.add(0, started.getData().getSchemeSpecificPart()); // latest comes first
            }
        }
        // Info pages are expected to open in APPS order, unlike the end-to-start order of the
        // normal clean.
        assertEquals(APPS, opened);
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // All three apps are cleaned, so 3 × 3 = 9 minutes.
        assertEquals(9f, shadowOf(activity).getResultIntent().getFloatExtra("time", -1), 0.001f);
    }

    @Test
    public void dismissingThePromptRunsOnlyTheNormalClean() {
        allowAccessibilitySettings();
        enableServices(new ComponentName(context, SettingAbService.class).flattenToString());
        ActivityController<DeepCleanActivity> controller = startAndScan();
        DeepCleanActivity activity = controller.get();
        // The service is enabled but the deep-clean preference was never set, so the press is
        // expected to show the prompt first.
        press(activity.findViewById(R.id.btn_text));
        idle(1);
        View prompt = activity.findViewById(R.id.open_access_dialog);
        assertEquals(View.VISIBLE, prompt.getVisibility());

        // A tap on the prompt's root view is the dismissal. The pause and resume then return to
        // the screen, and the test expects only the normal clean to run.
        prompt.performClick();
        idle(1);
        controller.pause().resume();
        idle(20);
        assertFalse(PrefsUtil.isDeepCleanOn(context));
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertFalse(Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(started.getAction()));
        }
        assertEquals(9f, shadowOf(activity).getResultIntent().getFloatExtra("time", -1), 0.001f);
    }

    @Test
    public void overlayViewsPlayOneScanAtATimeAndMeasureUnbounded() {
        // A one-element array lets the anonymous listener increment a count captured from this
        // effectively final local.
        final int[] ends = {0};
        DeepCleanAnimView view = new DeepCleanAnimView(context);
        view.setNormalCleanAnimEndListener(new DeepCleanAnimView.NormalCleanListener() {
            @Override
            public void onNormalCleanEnd() {
                ends[0]++;
            }

            @Override
            public void onFadeOutEnd() {
            }
        });
        view.setImageDrawable(null);
        // A second call while the first scan plays must not start another, so only one
        // normal-clean end is expected.
        view.setImageDrawable(null);
        idle(3);
        assertEquals(1, ends[0]);

        View progress = view.findViewById(R.id.progress);
        // An UNSPECIFIED spec with size 0 leaves the progress view unbounded; it must still report
        // a positive size.
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        progress.measure(unspecified, unspecified);
        assertTrue(progress.getMeasuredWidth() > 0 && progress.getMeasuredHeight() > 0);
    }

    @Test
    @Config(shadows = TextSearchNode.class)
    public void serviceForceStopsOnTheAppInfoPageThenConfirmsWithOk() {
        // Creates and runs the service's lifecycle so onAccessibilityEvent can be called directly.
        SettingAbService service = Robolectric.setupService(SettingAbService.class);
        AccessibilityNodeInfo forceStop = node("android.widget.Button", "Force stop");
        // The first event mimics the settings app's app-detail page holding a label and a "Force
        // stop" button.
        service.onAccessibilityEvent(event("com.android.settings.applications.InstalledAppDetailsTop",
                node("android.widget.TextView", "Notes"), forceStop));
        // Exactly one click is expected on the force-stop button.
        assertEquals(Arrays.asList(AccessibilityNodeInfo.ACTION_CLICK), shadowOf(forceStop).getPerformedActions());

        AccessibilityNodeInfo cancel = node("android.widget.Button", "Cancel");
        AccessibilityNodeInfo ok = node("android.widget.Button", "OK");
        // The second event mimics the confirmation dialog; only OK may be clicked, never Cancel.
        service.onAccessibilityEvent(event("android.app.AlertDialog", node("android.widget.TextView", "Force stop?"),
                node("android.widget.TextView", "If you force stop an app, it may misbehave."), cancel, ok));
        assertEquals(Arrays.asList(AccessibilityNodeInfo.ACTION_CLICK), shadowOf(ok).getPerformedActions());
        assertTrue(shadowOf(cancel).getPerformedActions().isEmpty());
    }

    @Test
    public void accessibilityIsOnOnlyWithThisAppsServiceListed() {
        // The value is a colon-separated list of flattened component names.
        String other = "com.other.app/com.other.app.Service";
        String ours = new ComponentName(context, SettingAbService.class).flattenToString();
        assertFalse(PermissionUtil.isAccessibilityEnabled(context));
        enableServices(other);
        assertFalse(PermissionUtil.isAccessibilityEnabled(context));
        // Same class name under another package must not count.
        enableServices("com.other.app/" + SettingAbService.class.getName());
        assertFalse(PermissionUtil.isAccessibilityEnabled(context));
        enableServices(other + ":" + ours);
        assertTrue(PermissionUtil.isAccessibilityEnabled(context));
        // The short form, with a class name starting with "." relative to the package, must also
        // count as this app's service.
        enableServices(context.getPackageName() + "/.newclean.SettingAbService");
        assertTrue(PermissionUtil.isAccessibilityEnabled(context));
    }

    private static AccessibilityNodeInfo node(String className, String text) {
        // Every node is enabled and clickable, so any click the service skips is decided by text
        // or class, not by state.
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setClassName(className);
        node.setText(text);
        node.setEnabled(true);
        node.setClickable(true);
        return node;
    }

    private static AccessibilityEvent event(String className, AccessibilityNodeInfo... children) {
        AccessibilityNodeInfo window = AccessibilityNodeInfo.obtain();
        for (AccessibilityNodeInfo child : children) {
            shadowOf(window).addChild(child);
        }
        // A window-state event from the settings package whose class name tells the service which
        // screen is showing.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.android.settings");
        event.setClassName(className);
        ((ShadowAccessibilityRecord) Shadow.extract(event)).setSourceNode(window);
        return event;
    }

    /** Searches the node's subtree by case-insensitive containment, as Android does. */
    @Implements(AccessibilityNodeInfo.class)
    public static class TextSearchNode extends ShadowAccessibilityNodeInfo {
        @Implementation
        protected List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String text) {
            // Checks each direct child, then recurses into it through the same shadowed method, so
            // matches come back in pre-order; children with null text are skipped.
            List<AccessibilityNodeInfo> found = new ArrayList<>();
            for (int i = 0; i < getChildCount(); i++) {
                AccessibilityNodeInfo child = getChild(i);
                if (child.getText() != null && child.getText().toString().toLowerCase().contains(text.toLowerCase())) {
                    found.add(child);
                }
                found.addAll(child.findAccessibilityNodeInfosByText(text));
            }
            return found;
        }
    }

    private ActivityManager activityManager() {
        return (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    /** A settings app that opens the accessibility settings. */
    private void allowAccessibilitySettings() {
        // A fake settings activity with a DEFAULT-category filter, which implicit startActivity
        // resolution requires.
        ComponentName settings = new ComponentName("com.android.settings", "com.android.settings.A11y");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(settings);
        IntentFilter filter = new IntentFilter(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(settings, filter);
    }

    private void enableServices(String value) {
        // Overwrites the whole list, so each call replaces the previous value.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, value);
    }

    /**
     * Creates the screen, waits (bounded) for the scan worker, then shows the screen and lets the
     * loading bar end: shown at once, Robolectric would play the bar to its end before the scan.
     */
    private ActivityController<DeepCleanActivity> startAndScan() {
        ActivityController<DeepCleanActivity> controller = Robolectric.buildActivity(DeepCleanActivity.class).create();
        try {
            // The field name must match DeepCleanActivity; a rename surfaces as an AssertionError
            // wrapping NoSuchFieldException.
            Field done = DeepCleanActivity.class.getDeclaredField("mScanComplete");
            done.setAccessible(true);
            // Polls at most 1000 × 10 ms, about 10 seconds, while the scan runs off the main
            // thread.
            for (int i = 0; i < 1000 && !done.getBoolean(controller.get()); i++) {
                Thread.sleep(10);
            }
            assertTrue("scan did not end", done.getBoolean(controller.get()));
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        }
        // Only after the scan is the rest of the lifecycle run, so the loading bar plays against a
        // finished scan.
        controller.start().postCreate(null).resume().visible();
        idle(5);
        return controller;
    }

    private static View row(RecyclerView list, int position) {
        // Returns null if the row is not laid out, which would fail with NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Presses and releases the button; the spring's end starts the clean. */
    private static void press(View button) {
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The up event comes 50 ms after the down, at the same point, so the view sees a tap
        // rather than a drag.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }
}
