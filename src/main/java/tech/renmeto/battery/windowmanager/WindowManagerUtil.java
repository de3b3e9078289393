/*
 * Builds the layout parameters for a full-screen overlay window, and wraps adding and removing
 * views so that a failure is logged and reported as false instead of thrown.
 */
package tech.renmeto.battery.windowmanager;

import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public final class WindowManagerUtil {

    public static final WindowManager.LayoutParams createLayoutParams() {

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // The overlay appears without an activity window: as a toast window before Android O, and
        // from O on as an application overlay, which needs the draw-over-apps grant;
        // addViewSafely catches a refusal.
        layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_TOAST;
        // Not focusable keeps key input with the window underneath, and not touch-modal lets
        // touches outside this window pass through; fullscreen hides the status bar while the
        // overlay shows.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.format = PixelFormat.OPAQUE;
        // The overlay is held in portrait while shown, anchored top-centre at offset 0, and fills
        // the screen.
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.x = 0;
        layoutParams.y = 0;
        return layoutParams;
    }

    public static final boolean removeViewSafely(WindowManager windowManager, View view) {
        // A view without a parent is taken as not attached, so nothing is called and false is
        // returned.
        if (view != null && view.getParent() != null) {
            try {
                windowManager.removeView(view);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static final boolean addViewSafely(WindowManager windowManager, View view, WindowManager.LayoutParams layoutParams) {
        // A view that already has a parent is taken as added. A refused add, such as one without
        // the overlay grant, is caught and gives false.
        if (view != null && view.getParent() == null) {
            try {
                windowManager.addView(view, layoutParams);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

}
