/*
 * Checks that starring an app in WhiteListActivity writes its package to the "white_list_set_key"
 * preference and that a freshly built screen reads it back. Before each test two fake launcher
 * apps are installed; reload clears NotificationWhiteList's static fields by reflection and
 * rebuilds the activity, so state comes only from preferences. showList idles until the loading
 * view is GONE before rows are read, and starOn judges a star by the drawable resource its image
 * was created from.
 */
package tech.renmeto.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import tech.renmeto.battery.cleannotification.NotificationWhiteList;
import tech.renmeto.battery.util.PrefsUtil;

@RunWith(RobolectricTestRunner.class)
public class WhiteListActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Labels lower-cased give the package suffixes, which the test relies on to turn a row's
        // label back into a package, for example "Beta" to "com.example.beta".
        installLauncherApp("com.example.alpha", "Alpha");
        installLauncherApp("com.example.beta", "Beta");
        reload();
    }

    @Test
    public void starsAreSavedAndSurviveAReload() throws Exception {
        RecyclerView list = showList();
        // Rows are read by child index, so this also requires the RecyclerView to have laid out
        // both rows.
        assertEquals(2, list.getChildCount());
        assertFalse(starOn(list, 0));
        assertFalse(starOn(list, 1));

        // starring the second app saves it and, after a reload, sorts it first with its star on
        String starred = label(list, 1);
        String starredPackage = "com.example." + starred.toLowerCase();
        list.getChildAt(1).findViewById(R.id.app_switch).performClick();
        // The click writes the preference at once, with no reload needed.
        assertTrue(savedSet().contains(starredPackage));
        reload();
        list = showList();
        // The starred app was row 1 and is now row 0, which shows starred apps sort first.
        assertEquals(starred, label(list, 0));
        assertTrue(starOn(list, 0));
        assertFalse(starOn(list, 1));

        // a list of one white-listed app shows its star too
        String other = starred.equals("Alpha") ? "com.example.beta" : "com.example.alpha";
        // Both the activity and the package are removed so the launcher query no longer returns
        // the other app.
        shadowOf(app.getPackageManager()).removeActivity(new ComponentName(other, other + ".Main"));
        shadowOf(app.getPackageManager()).removePackage(other);
        reload();
        list = showList();
        assertEquals(1, list.getChildCount());
        assertTrue(starOn(list, 0));

        // unstarring removes it from the saved list, and that survives a reload
        list.getChildAt(0).findViewById(R.id.app_switch).performClick();
        assertFalse(savedSet().contains(starredPackage));
        reload();
        list = showList();
        // The app stays listed after unstarring; only its star and the saved entry change.
        assertEquals(starred, label(list, 0));
        assertFalse(starOn(list, 0));
    }

    private void installLauncherApp(String pkg, String label) throws Exception {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // One ComponentName names both the ActivityInfo and the intent filter, so the filter
        // attaches to the activity just added.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        ActivityInfo launcher = new ActivityInfo();
        launcher.packageName = pkg;
        launcher.name = main.getClassName();
        launcher.nonLocalizedLabel = label;
        pm.installPackage(info);
        pm.addOrUpdateActivity(launcher);
        // A MAIN action with LAUNCHER category is what a launcher-intent query matches, so the app
        // can appear in the list.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /** Drops the white list's static instance and set, so they are read from preferences again. */
    private void reload() throws Exception {
        for (String name : new String[] {"instance", "whiteSet"}) {
            Field field = NotificationWhiteList.class.getDeclaredField(name);
            field.setAccessible(true);
            // instance becomes null and the set an empty one, so the next lookup must rebuild both
            // from preferences; the names must match the private static fields or getDeclaredField
            // throws NoSuchFieldException.
            field.set(null, name.equals("instance") ? null : new HashSet<String>());
        }
        if (activity != null) {
            activity.finish();
        }
        activity = Robolectric.buildActivity(WhiteListActivity.class).setup().get();
    }

    /** Waits (bounded) for the worker's list to replace the spinner. */
    private RecyclerView showList() {
        View loading = activity.findViewById(R.id.loading);
        // Up to 100 tries of 100 ms looper time, 10 s in all; if the worker never finishes, the
        // assert then fails on the visibility.
        for (int i = 0; i < 100 && loading.getVisibility() != View.GONE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(View.GONE, loading.getVisibility());
        // One more 100 ms turn after the spinner hides lets posted layout work run before rows are
        // read by index.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity.findViewById(R.id.apps_list);
    }

    private static String label(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.app_name)).getText().toString();
    }

    private static boolean starOn(RecyclerView list, int row) {
        ImageView star = list.getChildAt(row).findViewById(R.id.app_switch);
        // Any drawable other than the star-on resource, including none from a resource, counts as
        // off.
        return shadowOf(star.getDrawable()).getCreatedFromResId()
                == R.drawable.notification_settings_star_on;
    }

    private Set<String> savedSet() {
        // The null default means this returns null before any save; the test calls it only after a
        // click has written the set.
        return PrefsUtil.getStringSet(app, "white_list_set_key", null);
    }
}
