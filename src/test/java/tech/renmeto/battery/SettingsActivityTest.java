/*
 * Taps each row of SettingsActivity and checks its switch and the temperature label, then
 * recreates the screen to check that the values come back from storage. The four reminder and unit
 * rows toggle their own switches, while the about and white-list rows start other activities.
 * Tapping two rows without idling between them shows the debounce dropping the second tap.
 */
package tech.renmeto.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Parallel to SWITCHES: tapping ROWS[i] flips SWITCHES[i].
     */
    private static final int[] ROWS = {R.id.low_battery_item, R.id.fully_charged_item,
            R.id.over_charged_item, R.id.temp_unit_item};
    private static final int[] SWITCHES = {R.id.low_battery_switch, R.id.fully_charged_switch,
            R.id.over_charged_switch, R.id.temp_unit_switch};

    @Test
    public void rowTapsAreSavedAndReadBackAfterRecreate() {
        ActivityController<SettingsActivity> controller =
                Robolectric.buildActivity(SettingsActivity.class).setup();
        // defaults: the three reminders on, Celsius
        assertStates(controller.get(), true, true, true, false, R.string.temp_unit_c);

        for (int row : ROWS) {
            controller.get().findViewById(row).performClick();
            ShadowLooper.idleMainLooper(); // re-enables ButterKnife's debounced listener
        }
        // Every row has been toggled once, so the reminders are off and Fahrenheit is on.
        assertStates(controller.get(), false, false, false, true, R.string.temp_unit_f);

        // BaseActivity saves no view state, so a recreated screen shows what was saved
        controller.recreate();
        assertStates(controller.get(), false, false, false, true, R.string.temp_unit_f);

        // tapping a row again turns it back on, and that is read back too
        controller.get().findViewById(R.id.temp_unit_item).performClick();
        // There is no idle between these two taps, so the low-battery tap falls inside the
        // debounce and is dropped: low stays off while the unit goes back to Celsius.
        controller.get().findViewById(R.id.low_battery_item).performClick();
        ShadowLooper.idleMainLooper();
        controller.recreate();
        assertStates(controller.get(), false, false, false, false, R.string.temp_unit_c);

        // the about row opens AboutActivity in a new task, the white-list row WhiteListActivity
        Activity activity = controller.get();
        activity.findViewById(R.id.about_us_item).performClick();
        // The about intent is read from the application's shadow and the white-list intent from
        // the activity's.
        Intent about = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        assertTrue((about.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        activity.findViewById(R.id.white_list_item).performClick();
        assertEquals(WhiteListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private void assertStates(Activity activity, boolean low, boolean full, boolean over,
            boolean fahrenheit, int unitLabel) {
        // Same order as SWITCHES and ROWS.
        boolean[] expected = {low, full, over, fahrenheit};
        for (int i = 0; i < SWITCHES.length; i++) {
            assertEquals("switch " + i, expected[i],
                    ((SwitchCompat) activity.findViewById(SWITCHES[i])).isChecked());
        }
        // The label follows the unit switch, showing temp_unit_f when it is on and temp_unit_c
        // when it is off.
        assertEquals(activity.getString(unitLabel),
                ((TextView) activity.findViewById(R.id.temp_unit)).getText().toString());
    }
}
