package tech.renmeto.battery.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The optimize screen's root: a FrameLayout whose background is a top-to-bottom gradient between
 * two colours, which the screen sets and animates (red to blue when the clean ends).
 */
public class CustomFrameLayoutTwo extends FrameLayout {
    private final GradientDrawable mGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, null);

    public CustomFrameLayoutTwo(Context context) {
        this(context, null);
    }

    public CustomFrameLayoutTwo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Paints the background from startColor at the top to endColor at the bottom; called on every
     * frame of the colour animations, so the one drawable is reused.
     */
    public void setGradientColors(int startColor, int endColor) {
        mGradient.setColors(new int[]{startColor, endColor});
        if (getBackground() != mGradient) {
            setBackgroundDrawable(mGradient);
        }
    }
}
