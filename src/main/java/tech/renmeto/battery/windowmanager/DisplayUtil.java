/*
 * Converts dp and sp sizes to pixels using the display metrics of the given resources.
 */
package tech.renmeto.battery.windowmanager;

import android.content.res.Resources;

public final class DisplayUtil {

    //dp to px
    public static float dpToPx(Resources resources, float dp) {
        // The added 0.5 rounds when callers cast to int: 33dp at density 1.5 gives 50 instead of
        // 49.
        return dp * resources.getDisplayMetrics().density + 0.5f;
    }

    //sp to px
    public static float spToPx(Resources resources, float sp) {
        return sp * resources.getDisplayMetrics().scaledDensity;
    }

}
