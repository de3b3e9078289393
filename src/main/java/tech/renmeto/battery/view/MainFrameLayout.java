package tech.renmeto.battery.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The main screen's root: a FrameLayout filled with one colour, which the screen changes (blue
 * when all is well, red while problems are shown) and reads back. It starts with the colour the
 * layout gives as its background.
 */
public class MainFrameLayout extends FrameLayout {
    private int bgColor;

    public MainFrameLayout(Context context) {
        this(context, null);
    }

    public MainFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        Drawable background = getBackground();
        if (background instanceof ColorDrawable) {
            bgColor = ((ColorDrawable) background).getColor();
        }
    }

    public void setBgColor(int color) {
        bgColor = color;
        setBackgroundColor(color);
    }

    public int getBgColor() {
        return bgColor;
    }
}
