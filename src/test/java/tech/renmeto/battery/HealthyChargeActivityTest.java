/*
 * Drives HealthyChargeActivity with ACTION_BATTERY_CHANGED intents and checks what its views show.
 * The stage tests send sticky broadcasts through the application context and run the main looper
 * after each one, so the activity's receiver has updated the views before any assertion; the
 * animator test calls onBatteryChanged directly instead. Full-charge and usage times are stored
 * through PrefsUtil before the broadcast that should read them. The helpers at the bottom read
 * views through the activity field, so a test must set it before calling any of them.
 */
package tech.renmeto.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import tech.renmeto.battery.util.PrefsUtil;

/**
 * The healthy charge screen: its stage and time line follow the battery broadcasts, and each stage
 * icon opens the tips dialog on its own page.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthyChargeActivityTest {

    /**
     * Application context: broadcasts and PrefsUtil values go through it rather than the activity,
     * so they can be in place before the screen exists.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by the two tests that build the screen; view, text and the label colour check all read
     * through it.
     */
    private Activity activity;

    @Test
    public void stageAndTimeLineFollowTheBattery() {
        // charging at 50% on a wall charger: speed stage, 50 * 90 s = 1 h 15 min to full
        sendBattery(50, BatteryManager.BATTERY_STATUS_CHARGING);
        // Built after the first broadcast, so the 50% it shows can only come from the sticky
        // intent delivered when the screen registers for battery updates.
        activity = Robolectric.buildActivity(HealthyChargeActivity.class).setup().get();
        // Runs whatever the screen posted to the main thread while handling that intent, before
        // anything is read.
        ShadowLooper.idleMainLooper();
        assertEquals("50%", text(R.id.tv_battery_progress));
        // The level picks the battery drawable; it is identified by the resource id the drawable
        // was created from.
        assertEquals(R.drawable.battery_progress_50, shadowOf(((ImageView) view(R.id.iv_battery_progress))
                .getDrawable()).getCreatedFromResId());
        assertRing(R.id.ic_speed_progress);
        assertLabels(true, false, false);
        assertEquals(View.VISIBLE, view(R.id.charge_tag).getVisibility());
        // 50 steps of 90 s are 4500 s, which is 1 h 15 min, shown as two-digit hour and minute
        // fields.
        assertTimeLine(R.string.charging_time, "01", "15");

        // charging at 90%: continuous stage
        sendBattery(90, BatteryManager.BATTERY_STATUS_CHARGING);
        assertRing(R.id.ic_continuous_progress);
        assertLabels(true, true, false);

        // full, with no full-charge time stored yet: the ten minutes have not started
        sendBattery(100, BatteryManager.BATTERY_STATUS_FULL);
        // With no stored time the whole ten minutes remain, so the line reads 00 h 10 min.
        assertTimeLine(R.string.trickle_charging_time, "00", "10");

        // full since about two minutes: trickle stage and its countdown (8 minutes left)
        PrefsUtil.setFullChargedTime(context, System.currentTimeMillis() - 125000);
        // Ten minutes minus 125 s leaves 475 s, which the screen shows as 08 minutes, not 07.
        sendBattery(100, BatteryManager.BATTERY_STATUS_FULL);
        assertRing(R.id.ic_trickle_progress);
        assertLabels(true, true, true);
        assertTimeLine(R.string.trickle_charging_time, "00", "08");

        // full for more than ten minutes: completed, value hidden but keeping its space
        PrefsUtil.setFullChargedTime(context, System.currentTimeMillis() - 11 * 60000);
        // Eleven minutes is past the ten-minute trickle, so the completed text replaces the
        // countdown.
        sendBattery(100, BatteryManager.BATTERY_STATUS_FULL);
        assertEquals(activity.getString(R.string.charged_completed), text(R.id.time_left_des));
        // assertTimeLine requires the value row to be VISIBLE, so this state is checked by hand
        // instead.
        assertEquals(View.INVISIBLE, view(R.id.charge_value).getVisibility());

        // unplugged at 60%: no stage, no tag, the stored usage time (2 h 30 min)
        PrefsUtil.saveUsageTime(context, 150 * 60000L);
        // Both the discharging status and a plugged value of 0 mark this intent as unplugged.
        sendBattery(60, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertRing(0);
        assertLabels(false, false, false);
        assertEquals(View.GONE, view(R.id.charge_tag).getVisibility());
        // 150 stored minutes are 2 h 30 min.
        assertTimeLine(R.string.usage_time, "02", "30");
    }

    /**
     * Robolectric plays an endless animator only twice, so the broadcasts go to the screen with
     * the looper held: every animator started stays counted until it is ended.
     */
    @Test
    public void oneRingTurnsAndOneTagBlinksUntilTheScreenCloses() {
        // Only created, not resumed; the intents go straight to onBatteryChanged, so the receiver
        // plays no part here.
        ActivityController<HealthyChargeActivity> screen = Robolectric.buildActivity(HealthyChargeActivity.class).create();
        // Baseline taken after create, so animators the new screen already runs are not counted.
        int before = ValueAnimator.getCurrentAnimationsCount();
        // The levels cover the speed, continuous and trickle stages, and the repeated 100 checks
        // that a second update in the same stage starts nothing new.
        int[] levels = {50, 60, 90, 100, 100};
        for (int level : levels) {
            screen.get().onBatteryChanged(battery(level, level == 100
                    ? BatteryManager.BATTERY_STATUS_FULL : BatteryManager.BATTERY_STATUS_CHARGING));
        }
        // Five updates across three stages leave just two running animators, the current stage's
        // ring and the charge tag, so each stage change must end the previous ring's animator.
        assertEquals(before + 2, ValueAnimator.getCurrentAnimationsCount());
        screen.destroy();
        // Destroying the screen ends both, bringing the count back to the baseline.
        assertEquals(before, ValueAnimator.getCurrentAnimationsCount());
    }

    @Test
    public void eachStageIconOpensItsTipsPage() {
        sendBattery(50, BatteryManager.BATTERY_STATUS_CHARGING);
        activity = Robolectric.buildActivity(HealthyChargeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        // The speed icon opens page 1; the right arrow then moves to page 2, and two left taps go
        // back to page 0.
        Dialog dialog = openTips(R.id.ic_speed, 1, R.id.battery_charge_details_one);
        dialog.findViewById(R.id.ll_tv_Health_charging_icon_right).performClick();
        ShadowLooper.idleMainLooper();
        assertPage(dialog, 2, R.id.battery_charge_details_two);
        dialog.findViewById(R.id.ll_tv_Health_charging_icon_left).performClick();
        dialog.findViewById(R.id.ll_tv_Health_charging_icon_left).performClick();
        ShadowLooper.idleMainLooper();
        assertPage(dialog, 0, R.id.battery_charge_details_default);
        // Page 0 is the first page, so the left arrow is hidden there.
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.ll_tv_Health_charging_icon_left).getVisibility());
        dialog.findViewById(R.id.battery_charge_details_del).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());

        // Dismissed so that only the trickle icon's dialog is open when it becomes the latest one.
        openTips(R.id.ic_continuous, 2, R.id.battery_charge_details_two).dismiss();
        dialog = openTips(R.id.ic_trickle, 3, R.id.battery_charge_details_three);
        // Page 3 is the last page, so its right arrow is hidden.
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.ll_tv_Health_charging_icon_right).getVisibility());
    }

    /**
     * Clicks a stage icon, then takes the newest dialog Robolectric has recorded and checks that
     * it is showing the expected page.
     */
    private Dialog openTips(int iconId, int page, int detailsId) {
        view(iconId).performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertPage(dialog, page, detailsId);
        return dialog;
    }

    /** The pager shows the page and only that page's header is visible. */
    private void assertPage(Dialog dialog, int page, int detailsId) {
        assertEquals(page, ((ViewPager) dialog.findViewById(R.id.health_horizontal_scroll_view)).getCurrentItem());
        // Header order matches page numbers 0 to 3, so detailsId must be the header for the page
        // being checked.
        int[] headers = {R.id.battery_charge_details_default, R.id.battery_charge_details_one,
                R.id.battery_charge_details_two, R.id.battery_charge_details_three};
        for (int id : headers) {
            assertEquals(id == detailsId ? View.VISIBLE : View.GONE, dialog.findViewById(id).getVisibility());
        }
    }

    /** Only the given ring shows (none for 0). */
    private void assertRing(int ringId) {
        // Passing 0 matches no ring id, so all three rings must be GONE.
        for (int id : new int[]{R.id.ic_speed_progress, R.id.ic_continuous_progress, R.id.ic_trickle_progress}) {
            assertEquals(id == ringId ? View.VISIBLE : View.GONE, view(id).getVisibility());
        }
    }

    /** Reached stages have white labels, the others grey. */
    private void assertLabels(boolean speed, boolean continuous, boolean trickle) {
        assertLabel(R.id.tv_speed, speed);
        assertLabel(R.id.tv_continuous, continuous);
        assertLabel(R.id.tv_trickle, trickle);
    }

    private void assertLabel(int id, boolean reached) {
        // The expected colour is resolved from the same colour resources and compared with the
        // label's current text colour.
        int color = activity.getResources().getColor(reached ? R.color.text_white : R.color.text_light_gray);
        assertEquals(color, ((TextView) view(id)).getCurrentTextColor());
    }

    private void assertTimeLine(int desRes, String hours, String minutes) {
        assertEquals(activity.getString(desRes), text(R.id.time_left_des));
        assertEquals(hours, text(R.id.left_time_hour_value));
        assertEquals(minutes, text(R.id.left_time_mins_value));
        // Every state checked through this helper also has the value row VISIBLE; the completed
        // state is the one case that hides it.
        assertEquals(View.VISIBLE, view(R.id.charge_value).getVisibility());
    }

    private void sendBattery(int level, int status) {
        // Sticky, so a screen built afterwards still receives the last intent sent.
        context.sendStickyBroadcast(battery(level, status));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Scale is fixed at 100, so the level reads directly as a percent; plugged is AC unless the
     * status is discharging, where it is 0.
     */
    private static Intent battery(int level, int status) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_PLUGGED, status == BatteryManager.BATTERY_STATUS_DISCHARGING
                        ? 0 : BatteryManager.BATTERY_PLUGGED_AC);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }
}
