package tech.renmeto.battery.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A clickable FrameLayout for list rows and small buttons; from Marshmallow on it shows the
 * theme's ripple when pressed.
 */
public class BatteryRippleLayout extends FrameLayout {

    public BatteryRippleLayout(Context context) {
        this(context, null);
    }

    public BatteryRippleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getForeground() == null) {
            TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
            setForeground(a.getDrawable(0));
            a.recycle();
        }
    }
}
