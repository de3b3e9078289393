package tech.renmeto.battery.cooler.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that drops a click coming less than MIN_INTERVAL_MS after the last one it
 * passed on, so a double tap opens a screen once.
 */
public abstract class SafeClickListener implements View.OnClickListener {
    private static final long MIN_INTERVAL_MS = 500;

    private long lastClickTime = -MIN_INTERVAL_MS;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime >= MIN_INTERVAL_MS) {
            lastClickTime = now;
            onSafeClick(v);
        }
    }

    protected abstract void onSafeClick(View v);
}
