package tech.renmeto.battery.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

/**
 * The main screen's DrawerLayout: the content plus one side menu (the start drawer in the
 * layout). The screen dims its content with its own mask in step with the slide, so the drawer
 * draws no scrim of its own.
 */
public class DuoDrawerLayout extends DrawerLayout {
    /** The side of the menu last opened; the menu is the start drawer until openMenu says else. */
    private int menuGravity = GravityCompat.START;

    public DuoDrawerLayout(Context context) {
        this(context, null);
    }

    public DuoDrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DuoDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScrimColor(Color.TRANSPARENT);
    }

    /** Slides in the menu at the given side, e.g. Gravity.START. */
    public void openMenu(int gravity) {
        menuGravity = gravity;
        openDrawer(gravity);
    }

    public void closeMenu() {
        closeDrawer(menuGravity);
    }

    /** True only while the menu is fully open. */
    public boolean isMenuOpen() {
        return isDrawerOpen(menuGravity);
    }
}
