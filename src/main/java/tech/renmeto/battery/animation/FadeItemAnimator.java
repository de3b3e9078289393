package tech.renmeto.battery.animation;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * Item animator of the optimize list: each added row fades in from transparent to opaque, so the
 * scanned apps appear one after another. The fade is DefaultItemAnimator's add animation (alpha 0
 * to 1, with the add start and finish reported to RecyclerView), slowed so it can be seen.
 */
public class FadeItemAnimator extends DefaultItemAnimator {
    private static final long ADD_DURATION_MS = 300;

    public FadeItemAnimator() {
        setAddDuration(ADD_DURATION_MS);
    }
}
