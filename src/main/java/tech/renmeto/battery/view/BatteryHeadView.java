/*
 * A custom View that fills a small rounded tab on the right end of a battery graphic. init creates
 * the paint, rects and an empty path. onSizeChanged lays out the bounds and corner squares from
 * the new size and then rebuilds the path. onDraw fills that path, so nothing appears until the
 * view has been sized.
 */
package tech.renmeto.battery.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the battery's head cap as a translucent shape with rounded right-hand corners. Every
 * constructor sets the fields through init.
 */
public class BatteryHeadView extends View {
    private RectF boundsRect;
    private RectF borderRect;
    private RectF clipRect;
    private float cornerRadius;
    private float density;
    private Paint fillPaint;
    private Path headPath;
    private RectF bottomCornerRect;
    private RectF topCornerRect;
    private int viewWidth;
    private int viewHeight;

    public BatteryHeadView(Context context) {
        super(context);
        init(null);
    }

    public BatteryHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public BatteryHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Traces a closed outline: top edge, top-right arc, right edge, bottom-right arc, bottom edge,
     * back to the origin. It is called from onSizeChanged, starts headPath afresh, and relies on
     * the corner rects already being set.
     */
    private void buildPath() {
        headPath.reset();
        headPath.moveTo(0.0F, 0.0F);
        headPath.lineTo(boundsRect.right - cornerRadius, 0.0F);
        headPath.arcTo(topCornerRect, -90.0F, 90.0F, false);
        headPath.lineTo(boundsRect.right, boundsRect.bottom - cornerRadius);
        headPath.arcTo(bottomCornerRect, 0.0F, 90.0F, false);
        headPath.lineTo(boundsRect.left, boundsRect.bottom);
        headPath.lineTo(0.0F, boundsRect.top);
    }

    private void init(AttributeSet attrs) {
        density = getContext().getResources().getDisplayMetrics().density;
        // The corner radius is 2.5 dp in pixels, so a density of 3.0 gives 7.5 px.
        cornerRadius = 2.5F * density;
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        // The fill is white with 0x44 alpha, so whatever is behind the view shows through.
        fillPaint.setColor(Color.parseColor("#44ffffff"));
        boundsRect = new RectF();
        clipRect = new RectF();
        borderRect = new RectF();
        bottomCornerRect = new RectF();
        topCornerRect = new RectF();
        headPath = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Before the first onSizeChanged the path is empty, so this call draws nothing.
        canvas.drawPath(headPath, fillPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        boundsRect.left = 0.0F;
        boundsRect.right = ((float)w);
        boundsRect.top = 0.0F;
        boundsRect.bottom = ((float)h);
        // Each corner rect is a square with side 2 * cornerRadius tucked into a right-hand corner.
        // For example, with w=20, h=40 and r=7.5, the top square spans x 5 to 20 and y 0 to 15,
        // and the bottom square spans y 25 to 40. Only the right corners are rounded.
        topCornerRect.left = (boundsRect.right - 2.0F * cornerRadius);
        topCornerRect.top = 0.0F;
        topCornerRect.bottom = (2.0F * cornerRadius);
        topCornerRect.right = boundsRect.right;
        bottomCornerRect.left = (boundsRect.right - 2.0F * cornerRadius);
        bottomCornerRect.top = (boundsRect.bottom - 2.0F * cornerRadius);
        bottomCornerRect.bottom = boundsRect.bottom;
        bottomCornerRect.right = boundsRect.right;
        // The rects must be filled before this call because buildPath reads them.
        buildPath();
    }
}
