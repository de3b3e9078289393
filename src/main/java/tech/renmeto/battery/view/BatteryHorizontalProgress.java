/*
 * Draws a pill-shaped track across the whole view and a fill over it, both rounded by half the
 * view's height. The fill's width is the progress percentage of the width.
 */
package tech.renmeto.battery.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A thin rounded horizontal bar filled from the left to the progress, from 0 to 100.
 */
public class BatteryHorizontalProgress extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float progress;

    public BatteryHorizontalProgress(Context context) {
        this(context, null);
    }

    public BatteryHorizontalProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(0x4DFFFFFF);
        progressPaint.setColor(Color.WHITE);
    }

    /** Values outside 0..100 are drawn as 0 or 100. */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A radius of half the height turns the ends into semicircles.
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, trackPaint);
        // Clamping keeps the fill inside the track. A progress of 150 draws as 100 and -5 draws as
        // 0.
        float fraction = Math.max(0f, Math.min(100f, progress)) / 100f;
        // The same rect is reused with only its right edge cut. A width of 200 at progress 30
        // fills 0 to 60, and progress 0 leaves a zero-width fill.
        rect.right = getWidth() * fraction;
        canvas.drawRoundRect(rect, radius, radius, progressPaint);
    }
}
