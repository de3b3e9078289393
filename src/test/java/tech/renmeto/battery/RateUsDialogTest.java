/*
 * Shows RateUsDialog on a plain activity and checks which activity each choice starts. Star taps
 * set the rating. Like at five stars opens the store page and marks the app rated in PrefsUtil,
 * while like below five and dislike start a mailto intent, and each of these choices closes the
 * dialog. Every round builds a fresh dialog with show().
 */
package tech.renmeto.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import tech.renmeto.battery.util.PrefsUtil;

@RunWith(RobolectricTestRunner.class)
public class RateUsDialogTest {

    /**
     * Star views in order, so star index i is lit when the rating is above i.
     */
    private static final int[] STARS = {R.id.star_one, R.id.star_two, R.id.star_three,
            R.id.star_four, R.id.star_five};

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * A bare Activity is enough to host the dialog and to record the intents it starts.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void likeOpensStoreAtFiveStarsAndMailBelowDislikeOpensMail() {
        // five stars (tapped again after a lower rating): like opens the store page
        RateUsDialog dialog = show();
        assertFalse(PrefsUtil.isRated(app));
        // Two stars and then five: the last tap sets the rating.
        tap(dialog, R.id.star_two);
        tap(dialog, R.id.star_five);
        tap(dialog, R.id.like_it);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store page for this package, opened with ACTION_VIEW.
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(),
                store.getDataString());
        assertFalse(dialog.isShowing());
        assertTrue(PrefsUtil.isRated(app));

        // three stars light the first three; like then opens the feedback mail
        dialog = show();
        tap(dialog, R.id.star_three);
        for (int i = 0; i < STARS.length; i++) {
            ImageView star = dialog.findViewById(STARS[i]);
            // Three stars light indices 0 to 2 and leave 3 and 4 unlit.
            assertEquals("star " + i, i <= 2 ? R.drawable.rate_star_selected
                    : R.drawable.rate_star_unselected,
                    shadowOf(star.getDrawable()).getCreatedFromResId());
        }
        // Like below five stars sends feedback mail instead of opening the store.
        tap(dialog, R.id.like_it);
        assertMail();
        assertFalse(dialog.isShowing());

        // dislike opens the feedback mail even at five stars
        dialog = show();
        tap(dialog, R.id.dislike);
        assertMail();
        assertFalse(dialog.isShowing());
    }

    private RateUsDialog show() {
        RateUsDialog dialog = new RateUsDialog(activity);
        dialog.show();
        // Runs posted work so the dialog's views are ready before the first tap.
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    private static void tap(RateUsDialog dialog, int id) {
        // The looper runs after each tap so the click's effects are visible to the next step.
        dialog.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void assertMail() {
        // Only the action and the mailto scheme are checked, not the recipient or the text.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
    }
}
