package tech.renmeto.battery.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring over a faint full track, filled clockwise from the top to the progress, from 0 to 100.
 */
public class BatteryCircleProgress extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float progress;

    public BatteryCircleProgress(Context context) {
        this(context, null);
    }

    public BatteryCircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float strokeWidth = 6 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(0x4DFFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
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
        // The ring is the largest circle centred in the view, inset by half the stroke.
        float radius = (Math.min(getWidth(), getHeight()) - trackPaint.getStrokeWidth()) / 2f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawOval(oval, trackPaint);
        float fraction = Math.max(0f, Math.min(100f, progress)) / 100f;
        canvas.drawArc(oval, -90f, 360f * fraction, false, progressPaint);
    }
}
