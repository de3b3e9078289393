package tech.renmeto.battery.cooler.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * The cooler's scanning mark: a ring with a radar sweep that turns once as the progress goes
 * from 0 to 1. init(Context) gives it its own square bounds, so it can be set as a compound
 * drawable as it is.
 */
public class ScanDrawable extends Drawable {
    private static final int SIZE_DP = 96;

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private float mProgress;
    private int mSize;

    public void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        mSize = (int) (SIZE_DP * density);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(3 * density);
        mRingPaint.setColor(Color.WHITE);
        mSweepPaint.setStyle(Paint.Style.FILL);
        mSweepPaint.setColor(0x55FFFFFF);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(2 * density);
        mLinePaint.setColor(Color.WHITE);
        setBounds(0, 0, mSize, mSize);
    }

    /** 0 points the sweep line up; 1 is one full turn clockwise. */
    public void setProgress(float progress) {
        mProgress = progress;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        float inset = mRingPaint.getStrokeWidth();
        mOval.set(getBounds());
        mOval.inset(inset, inset);
        float cx = mOval.centerX();
        float cy = mOval.centerY();
        float radius = mOval.width() / 2;
        canvas.drawCircle(cx, cy, radius, mRingPaint);
        // The line leads; a 60 degree sector trails behind it.
        float angle = -90 + mProgress * 360;
        canvas.drawArc(mOval, angle - 60, 60, true, mSweepPaint);
        double radians = Math.toRadians(angle);
        canvas.drawLine(cx, cy, cx + (float) (radius * Math.cos(radians)), cy + (float) (radius * Math.sin(radians)), mLinePaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return mSize;
    }

    @Override
    public int getIntrinsicHeight() {
        return mSize;
    }

    @Override
    public void setAlpha(int alpha) {
        mRingPaint.setAlpha(alpha);
        mLinePaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mRingPaint.setColorFilter(colorFilter);
        mSweepPaint.setColorFilter(colorFilter);
        mLinePaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
