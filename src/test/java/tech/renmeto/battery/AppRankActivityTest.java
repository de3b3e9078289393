/*
 * Checks that AppRankActivity lists running apps read from the shadowed ActivityManager, and that
 * the hide-system row toggles its checkbox and filters the list. The test waits on the main looper
 * until the content view appears, then reads the app names the RecyclerView has laid out.
 */
package tech.renmeto.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tech.renmeto.battery.TestSupport.runningApp;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppRankActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void hideSystemAppsRowHidesAndShowsThem() {
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
        // Only the entry built with true leaves the list when system apps are hidden, as the
        // asserts below show.
        services.add(runningApp(app, "com.example.mail", "Mail", false));
        services.add(runningApp(app, "com.example.maps", "Maps", false));
        services.add(runningApp(app, "com.example.sysui", "System UI", true));
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(services);

        Activity activity = Robolectric.buildActivity(AppRankActivity.class).setup().get();
        View content = activity.findViewById(R.id.content_view);
        // This polls for up to 100 steps of 100 ms, about 10 s of looper time, until loading
        // finishes and the content shows.
        for (int i = 0; i < 100 && content.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loading_layout).getVisibility());
        assertEquals(set("Mail", "Maps", "System UI"), shownNames(activity));

        CheckBox checkBox = activity.findViewById(R.id.checkbox);
        // One click checks the box and hides the system app.
        activity.findViewById(R.id.hide_system_spp).performClick();
        assertTrue(checkBox.isChecked());
        assertEquals(set("Mail", "Maps"), shownNames(activity));

        // A second click unchecks the box and brings the system app back.
        activity.findViewById(R.id.hide_system_spp).performClick();
        assertFalse(checkBox.isChecked());
        assertEquals(set("Mail", "Maps", "System UI"), shownNames(activity));
    }

    /** Lays out the list (idling also re-enables the debounced row) and reads its app names. */
    private static Set<String> shownNames(Activity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        Set<String> names = new HashSet<>();
        // Only the rows that are laid out count as children, so all three rows must fit on screen
        // for the name sets to match.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.app_name)).getText().toString());
        }
        return names;
    }

    private static Set<String> set(String... names) {
        return new HashSet<>(Arrays.asList(names));
    }
}
