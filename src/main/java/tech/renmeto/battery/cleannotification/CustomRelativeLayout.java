/*
 * FrameLayout that takes every touch event reaching its own onTouchEvent, so events that no child
 * handles stop here instead of going up to its parents.
 */
package tech.renmeto.battery.cleannotification;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class CustomRelativeLayout extends FrameLayout {
    public CustomRelativeLayout(@NonNull Context context) {
        super(context);
    }

    public CustomRelativeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRelativeLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returning true from ACTION_DOWN claims the whole gesture, and the superclass handler never
     * runs, so click listeners set on this layout get no callbacks.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
