/*
 * Robolectric tests that check how the CPU cooler behaves from the outside. One test checks how
 * CoolerHelper.launch picks the scan screen or the done screen from the saved last cool time.
 * Others check how CoolerScanActivity shows the temperature in each unit, and what a row tap and a
 * cool-down do. The last checks how CpuResultListAdapter turns CPU readings into levels. Each test
 * seeds state through a sticky battery broadcast, PrefsUtil and the shadowed PackageManager and
 * ActivityManager, then reads the outcome back from views, preferences and the shadow's queue of
 * started intents.
 */
package tech.renmeto.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tech.renmeto.battery.TestSupport.idle;
import static tech.renmeto.battery.TestSupport.text;
import static tech.renmeto.battery.TestSupport.touch;
import static tech.renmeto.battery.TestSupport.waitFor;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import tech.renmeto.battery.animation.CleanerSettings;
import tech.renmeto.battery.cooler.cpuguard.CpuResultListAdapter;
import tech.renmeto.battery.cooler.helper.CoolerHelper;
import tech.renmeto.battery.processinfo.ProcessInfo;
import tech.renmeto.battery.util.PrefsUtil;
import tech.renmeto.battery.util.TemperatureManager;

/**
 * The CPU cooler: launch choice, temperature unit, the row levels, and a cool-down through
 * CoolerScanActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class CoolerTest {
    /**
     * Shared by all tests for sending broadcasts, writing preferences and reading the
     * started-activity queue through shadowOf(app).
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** TemperatureManager is a singleton holding the application of an earlier test. */
    @Before
    public void resetTemperatureManager() throws Exception {
        // The name must match TemperatureManager's static field; if the field is renamed,
        // getDeclaredField throws NoSuchFieldException and every test here fails in setup.
        Field instance = TemperatureManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The null receiver is allowed because the field is static; the second null drops the held
        // instance.
        instance.set(null, null);
    }

    @Test
    public void launchOpensScanWithTemperatureUnlessCooledWithinInterval() {
        // BatteryManager reports temperature in tenths of a degree Celsius, so 385 must come out
        // as 38.5 in the launch intent; the broadcast is sticky so it can be read later without a
        // live receiver.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 385));
        // No last cool time has been saved yet, so the first launch is expected to open the scan
        // screen.
        CoolerHelper.launch(app);
        // getNextStartedActivity consumes the intent, so each launch below is checked against its
        // own intent only.
        Intent scan = shadowOf(app).getNextStartedActivity();
        assertEquals(CoolerScanActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(38.5f, scan.getFloatExtra("temperature", 0f), 0.001f);
        // The launch goes through the application context rather than an activity, so the intent
        // must carry FLAG_ACTIVITY_NEW_TASK.
        assertTrue((scan.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        long now = System.currentTimeMillis();
        // One minute older than INTERVAL_MS puts the last cool outside the window, so the scan
        // screen is expected again.
        PrefsUtil.saveLastCoolTime(app, now - CleanerSettings.INTERVAL_MS - 60000);
        CoolerHelper.launch(app);
        assertEquals(CoolerScanActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // One minute ago is inside the window, so the done screen is expected instead of a new
        // scan.
        PrefsUtil.saveLastCoolTime(app, now - 60000);
        CoolerHelper.launch(app);
        Intent done = shadowOf(app).getNextStartedActivity();
        assertEquals(CoolDoneResultActivity.class.getName(), done.getComponent().getClassName());
        assertTrue((done.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void fahrenheitSettingChangesShownTemperature() {
        Intent intent = new Intent(app, CoolerScanActivity.class).putExtra("temperature", 37f);
        ActivityController<CoolerScanActivity> controller =
                Robolectric.buildActivity(CoolerScanActivity.class, intent).setup();
        CoolerScanActivity activity = controller.get();
        // The temperature is shown with one decimal: 37f is displayed as "37.0".
        assertEquals("37.0", text(activity, R.id.temperature_text));
        assertEquals("\u02daC ", text(activity, R.id.temp_unit));

        PrefsUtil.setTempUnitFahrenheit(app, true);
        // The unit is only picked up after a pause and resume, so the displayed values are
        // refreshed on resume. The conversion is 37 × 9 / 5 + 32 = 98.6.
        controller.pause().resume();
        assertEquals("98.6", text(activity, R.id.temperature_text));
        assertEquals("\u02daF ", text(activity, R.id.temp_unit));
        // the overheating threshold is converted too: 98.6 °F is normal
        assertEquals(app.getString(R.string.cpu_main_normal_des), text(activity, R.id.temp_des));
        controller.pause().stop().destroy();
    }

    @Test
    public void rowTapShowsDetailsAndCoolDownStopsSelectedAppsThenSnows() throws Exception {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
        for (String name : new String[]{"Chat", "Maps"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = "com.example." + name.toLowerCase();
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            info.applicationInfo.nonLocalizedLabel = name;
            // Installing the package gives it the label set above, so the rows can show "Chat" and
            // "Maps".
            shadowOf(app.getPackageManager()).installPackage(info);
            ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
            service.process = info.packageName;
            services.add(service);
        }
        // The shadowed ActivityManager now reports two running services, whose process names equal
        // the package names; the scan is expected to list both.
        shadowOf(am).setServices(services);
        Intent intent = new Intent(app, CoolerScanActivity.class).putExtra("temperature", 35f);
        ActivityController<CoolerScanActivity> controller =
                Robolectric.buildActivity(CoolerScanActivity.class, intent).setup();
        CoolerScanActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The rows are filled after setup, so the test polls until both are laid out.
        waitFor(() -> list.getChildCount() == 2);

        // a tap on the first row shows its details
        View first = list.getChildAt(0);
        // Row order is not fixed by the setup, so names and levels are read from the views rather
        // than assumed.
        String firstName = ((TextView) first.findViewById(R.id.name)).getText().toString();
        String level = ((TextView) first.findViewById(R.id.level)).getText().toString();
        first.performClick();
        idle(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(firstName, ((TextView) dialog.findViewById(R.id.cpu_app_title)).getText().toString());
        // The summary resource is chosen by suffixing the row's level, e.g. level "3" gives
        // cpu_guard_dialog_summary3; an unknown level would make getIdentifier return 0 and
        // getString throw.
        int summary = app.getResources().getIdentifier("cpu_guard_dialog_summary" + level, "string", app.getPackageName());
        assertEquals(app.getString(summary), ((TextView) dialog.findViewById(R.id.cpu_content_summary)).getText().toString());
        dialog.findViewById(R.id.ic_close).performClick();
        idle(1);
        assertFalse(dialog.isShowing());

        // the second app is unticked and stays running
        View second = list.getChildAt(1);
        String secondName = ((TextView) second.findViewById(R.id.name)).getText().toString();
        // All rows start ticked, so this click unticks the second app and leaves it out of the
        // cool-down.
        second.findViewById(R.id.cpu_checkbox).performClick();
        idle(1);

        View button = activity.findViewById(R.id.cooler_text);
        // A separate down and up with a frame idle between reproduce a real press; the cool-down
        // starts from the release.
        touch(button, MotionEvent.ACTION_DOWN);
        idle(1);
        touch(button, MotionEvent.ACTION_UP);
        View snow = activity.findViewById(R.id.snow_layout);
        waitFor(() -> snow.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.scan_result_apps).getVisibility());
        assertEquals(0, list.getAdapter().getItemCount());
        // The package is rebuilt from the lower-cased label, matching how packages were named at
        // setup.
        assertTrue(shadowOf(am).isPackageForceStopped("com.example." + firstName.toLowerCase()));
        assertFalse(shadowOf(am).isPackageForceStopped("com.example." + secondName.toLowerCase()));

        // opened again at once: the done screen
        CoolerHelper.launch(app);
        assertEquals(CoolDoneResultActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop().destroy();
    }

    @Test
    public void cpuLevelBucketsAndWarningIconOnRecycledRow() {
        // Each reading pairs with the level at the same index: 0–5 give 1, 6–11 give 2, 12–16 give
        // 3, 17–21 give 4, and 22 gives 5. The final 3 follows a level-5 bind, so it checks that
        // the recycled row drops back to level 1 and hides the warning again.
        int[] cpus = {0, 5, 6, 11, 12, 16, 17, 21, 22, 3};
        String[] levels = {"1", "1", "2", "2", "3", "3", "4", "4", "5", "1"};
        List<ProcessInfo> items = new ArrayList<>();
        for (int cpu : cpus) {
            ProcessInfo info = new ProcessInfo();
            info.cpu = cpu;
            // The package is not installed in the test, so labels cannot be resolved and only
            // levels and icons are checked.
            info.packageName = "com.example.none";
            items.add(info);
        }
        // No-op listener for checkbox changes, which this test does not make.
        CpuResultListAdapter adapter = new CpuResultListAdapter(items, app, enabled -> { });
        // One holder is rebound for every position, standing in for a recycled row; the
        // FrameLayout only serves as the inflation parent.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        for (int i = 0; i < cpus.length; i++) {
            adapter.onBindViewHolder(row, i);
            assertEquals("cpu " + cpus[i], levels[i], ((TextView) row.itemView.findViewById(R.id.level)).getText());
            // The warning icon is expected only at levels 4 and 5, and GONE (not INVISIBLE)
            // otherwise.
            boolean warning = levels[i].equals("4") || levels[i].equals("5");
            assertEquals("cpu " + cpus[i], warning ? View.VISIBLE : View.GONE,
                    row.itemView.findViewById(R.id.icon_warning).getVisibility());
        }
        // a zero reading is raised to 1 so the detail dialog never reports zero usage
        assertEquals(1, items.get(0).cpu);
    }
}
