/*
 * Runs JunkFileCleanActivity against real files on Robolectric's external storage and against
 * EventBus events, checking the sizes it shows, what a clean deletes and the not-due state that
 * follows. The screen reaches BoostService and CacheCleanerService through bindService, so their
 * binders are registered before it is built. Scanning and cleaning finish asynchronously, so the
 * tests poll with waitFor for a visible result instead of idling once. The last test drives
 * BoostService alone, with a shadowed ActivityManager, to count scanned processes and threads.
 */
package tech.renmeto.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tech.renmeto.battery.TestSupport.idle;
import static tech.renmeto.battery.TestSupport.runningApp;
import static tech.renmeto.battery.TestSupport.text;
import static tech.renmeto.battery.TestSupport.touch;
import static tech.renmeto.battery.TestSupport.waitFor;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Debug;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import tech.renmeto.battery.animation.CleanerSettings;
import tech.renmeto.battery.event.junk.FinishEvent;
import tech.renmeto.battery.event.junk.OtherJunkScanEvent;
import tech.renmeto.battery.event.junk.SysJunkEndEvent;
import tech.renmeto.battery.event.junk.SysJunkScanEvent;
import tech.renmeto.battery.junkcleaner.BoostService;
import tech.renmeto.battery.junkcleaner.CacheCleanerService;
import tech.renmeto.battery.junkcleaner.JunkInfo;
import tech.renmeto.battery.util.PrefsUtil;

/**
 * The junk cleaner through JunkFileCleanActivity: scan, result list, clean, and the not-due state.
 */
@RunWith(RobolectricTestRunner.class)
public class JunkCleanerTest {
    /**
     * Shared by the file paths, PrefsUtil, CleanerSettings and the service bindings.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void scanShowsSizesCleanDeletesThenNotDueShowsBestState() throws Exception {
        File ext = Environment.getExternalStorageDirectory();
        // Sizes are chosen so each total has a known KB value: the apk, log and tmp files make
        // 4500 B, and the two cache files make 3072 B.
        File apk = write(new File(ext, "Download/old.apk"), 3000);
        File log = write(new File(ext, "a/b/app.log"), 1000);
        File tmp = write(new File(ext, "x.tmp"), 500);
        // A .jpg is not junk, so it must survive the clean.
        File keep = write(new File(ext, "photo.jpg"), 700);
        // Cache folder under this package's data directory on external storage; its files make up
        // the system junk.
        File cache = new File(ext, "Android/data/" + app.getPackageName() + "/cache");
        File c1 = write(new File(cache, "img.dat"), 2048);
        File c2 = write(new File(cache, "sub/page.bin"), 1024);
        // Must run before the activity is built, since the screen binds to both services on
        // creation.
        bindServices();

        ActivityController<JunkFileCleanActivity> controller =
                Robolectric.buildActivity(JunkFileCleanActivity.class).setup();
        JunkFileCleanActivity activity = controller.get();
        View list = activity.findViewById(R.id.junk_cleaner_result_list);
        // Waits for the scan to finish and show its result list.
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        idle(2);
        // cache 3072 B, files 4500 B, no running app (Robolectric gives no process memory)
        assertEquals("3.00 KB", text(activity, R.id.system_junk));
        // 4500 / 1024 = 4.394, shown with two decimals as 4.39 KB; the cache row is 3072 / 1024 =
        // 3.00 KB.
        assertEquals("4.39 KB", text(activity, R.id.app_junk));
        assertEquals("0.00 B", text(activity, R.id.memory_junk));
        // The total of 3072 + 4500 = 7572 B is 7.394 KB, split across a number view and a unit
        // view.
        assertEquals("7.39", text(activity, R.id.result_list_junk_size));
        assertEquals("KB", text(activity, R.id.result_list_junk_size_unit));
        // Nothing has been cleaned yet, so a clean is due.
        assertTrue(CleanerSettings.shouldCleanJunk(app));

        View button = activity.findViewById(R.id.clean_btn);
        // Pressed with a down and then an up touch event, with one idle between them, instead of
        // performClick.
        touch(button, MotionEvent.ACTION_DOWN);
        idle(1);
        touch(button, MotionEvent.ACTION_UP);
        // Deletion runs off the main thread, so the test polls until every junk file is gone.
        waitFor(() -> !apk.exists() && !log.exists() && !tmp.exists() && !c1.exists() && !c2.exists());
        assertTrue(keep.exists());
        // Only the files inside the cache folder are removed; the folder itself stays.
        assertTrue(cache.isDirectory());
        // A finished clean makes the next one not due, which the second screen below relies on.
        assertFalse(CleanerSettings.shouldCleanJunk(app));
        View result = activity.findViewById(R.id.free_up_memory_result);
        waitFor(() -> result.getVisibility() == View.VISIBLE);
        // The freed size equals the scanned total of 7.39 KB.
        assertEquals("7.39", text(activity, R.id.free_up_memory_size));
        assertEquals("KB", text(activity, R.id.free_up_memory_size_unit));
        controller.pause().stop().destroy();

        // opened again at once: no scan, the best state after the short fake scan
        ActivityController<JunkFileCleanActivity> second =
                Robolectric.buildActivity(JunkFileCleanActivity.class).setup();
        JunkFileCleanActivity again = second.get();
        View againResult = again.findViewById(R.id.free_up_memory_result);
        waitFor(() -> againResult.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.reach_best_state), text(again, R.id.tv_result_des));
        // The result list stays hidden because nothing was scanned.
        assertEquals(View.GONE, again.findViewById(R.id.junk_cleaner_result_list).getVisibility());
        second.pause().stop().destroy();
    }

    @Test
    public void junkEventsReachTheActivityUntilItIsDestroyed() {
        // Marking the last clean as now starts the screen in the not-due state seen above, so the
        // posted events below are its only scan data.
        PrefsUtil.setLastCleanTime(app, System.currentTimeMillis());
        ActivityController<JunkFileCleanActivity> controller =
                Robolectric.buildActivity(JunkFileCleanActivity.class).setup();
        JunkFileCleanActivity activity = controller.get();
        JunkInfo cache = junk("Maps", 2048);
        // A system-junk scan event carries the item being scanned, and its name shows as the
        // current file.
        EventBus.getDefault().post(new SysJunkScanEvent(50, cache));
        EventBus.getDefault().post(new OtherJunkScanEvent(junk("a.apk", 1024), OtherJunkScanEvent.TYPE_JUNK_FILE));
        idle(0);
        assertEquals("Maps", text(activity, R.id.scanning_file));
        // Running total 2048 + 1024 = 3072 B, shown as 3.00.
        assertEquals("3.00", text(activity, R.id.junk_size));
        EventBus.getDefault().post(new SysJunkEndEvent(2048));
        // The end and finish events fill the system and app rows: 2048 B is 2.00 KB and 1024 B is
        // 1.00 KB.
        EventBus.getDefault().post(new FinishEvent(new ArrayList<>(Collections.singletonList(cache)), 1024));
        idle(0);
        assertEquals("2.00 KB", text(activity, R.id.system_junk));
        assertEquals("1.00 KB", text(activity, R.id.app_junk));

        controller.pause().stop().destroy();
        // Destroy must unregister the screen from EventBus, so no later event reaches a destroyed
        // activity.
        assertFalse(EventBus.getDefault().hasSubscriberForEvent(FinishEvent.class));
        assertFalse(EventBus.getDefault().hasSubscriberForEvent(SysJunkScanEvent.class));
    }

    @Test
    @Config(shadows = ProcessMemory.class)
    public void memoryScanListsEachRunningAppOnceAndLeavesNoThreads() throws Exception {
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
        // The mail package appears twice so that one app with two services must be counted only
        // once.
        for (String pkg : new String[] {"com.example.mail", "com.example.mail", "com.example.maps"}) {
            services.add(runningApp(app, pkg, pkg, false));
        }
        // These services are what the ActivityManager shadow hands to the scan.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(services);
        BoostService boost = Robolectric.buildService(BoostService.class).create().get();
        scan(boost);
        // Counted after the first scan, so its worker threads are already included and repeat
        // scans must add none.
        int threads = Thread.activeCount();
        scan(boost);
        scan(boost);
        // the later scans reuse the first one's thread
        assertTrue(Thread.activeCount() <= threads);
        // mail runs two services in one process: counted once
        assertEquals(2, boost.getScanningInfo().size());
    }

    /** Every process uses 100 KB of private memory (Robolectric reads none). */
    @Implements(ActivityManager.class)
    public static class ProcessMemory extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            // One entry is returned whatever pids are asked for, so every process query yields the
            // same value.
            info.dalvikPrivateDirty = 100;
            return new Debug.MemoryInfo[] {info};
        }
    }

    private static void scan(BoostService boost) throws Exception {
        // startScan returns before the scan is done, so isScanFinish is polled until it reports
        // completion.
        boost.startScan();
        waitFor(boost::isScanFinish);
    }

    /** Robolectric does not create bound services itself: hand it each service's binder. */
    private void bindServices() {
        BoostService boost = Robolectric.buildService(BoostService.class).create().get();
        CacheCleanerService cleaner = Robolectric.buildService(CacheCleanerService.class).create().get();
        // Maps each service intent to its component and to the binder from onBind, so the screen's
        // bindService call with that intent gets this instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, BoostService.class),
                new ComponentName(app, BoostService.class), boost.onBind(null));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, CacheCleanerService.class),
                new ComponentName(app, CacheCleanerService.class), cleaner.onBind(null));
    }

    private static JunkInfo junk(String name, long size) {
        JunkInfo info = new JunkInfo();
        info.name = name;
        info.mSize = size;
        // The path points at no file on disk, so these entries only feed the displayed values.
        info.mPath = "/nonexistent/" + name;
        return info;
    }

    private static File write(File file, int size) throws Exception {
        // Creates any missing parent folders, then writes size zero bytes.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }
}
