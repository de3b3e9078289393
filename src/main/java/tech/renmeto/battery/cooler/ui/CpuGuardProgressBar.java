/*
 * Draws a five-segment level bar sized to the view. setProgress stores the level and invalidates,
 * and onDraw splits the width into equal rounded segments with half-height gaps between them,
 * lighting the first mProgress of them.
 */
package tech.renmeto.battery.cooler.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row's CPU level: five segments side by side, the first `progress` of them lit. Levels 4 and
 * 5 light them amber instead of white.
 */
public class CpuGuardProgressBar extends View {
    private static final int SEGMENTS = 5;
    private static final int HIGH_LEVEL = 4;
    private static final int COLOR_UNLIT = 0x4DFFFFFF;
    private static final int COLOR_LIT = 0xFFFFFFFF;
    private static final int COLOR_LIT_HIGH = 0xFFFFB300;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mProgress;

    public CpuGuardProgressBar(Context context) {
        this(context, null);
    }

    public CpuGuardProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The level from 1 to 5. */
    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float gap = getHeight() / 2f;
        // With width 100 and height 8, the gap is 4 and each segment is (100 - 4 * 4) / 5 = 16.8
        // wide.
        float width = (getWidth() - gap * (SEGMENTS - 1)) / SEGMENTS;
        // A radius of half the height makes each segment's ends fully round.
        float radius = getHeight() / 2f;
        // A level of 4 or 5 turns every lit segment amber; a level of 0 or less lights none, and a
        // level above 5 lights all five.
        int litColor = mProgress >= HIGH_LEVEL ? COLOR_LIT_HIGH : COLOR_LIT;
        for (int i = 0; i < SEGMENTS; i++) {
            float left = i * (width + gap);
            mRect.set(left, 0, left + width, getHeight());
            mPaint.setColor(i < mProgress ? litColor : COLOR_UNLIT);
            canvas.drawRoundRect(mRect, radius, radius, mPaint);
        }
    }
}
