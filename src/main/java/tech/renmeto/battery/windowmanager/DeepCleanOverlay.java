/*
 * Keeps one process-wide overlay that shows a deep-clean animation view in its own full-screen
 * system window. show must run first: it stores the context, creates the view and adds it through
 * WindowManagerUtil. Until then, bindAppInfo and setEndListener do nothing. dismiss pauses
 * SettingAbService even when nothing is showing, then removes the view, after which isShowing
 * reports false.
 */
package tech.renmeto.battery.windowmanager;

import android.content.Context;
import android.view.WindowManager;

import tech.renmeto.battery.processinfo.ProcessInfo;
import tech.renmeto.battery.newclean.SettingAbService;
import tech.renmeto.battery.util.CoolerUtils;

public class DeepCleanOverlay {

    private static DeepCleanOverlay instance;
    private WindowManager windowManager;
    private Context context;

    private DeepCleanAnimView animView;

    private DeepCleanOverlay() {

    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized DeepCleanOverlay getInstance() {
        if (instance == null) {
            instance = new DeepCleanOverlay();
        }
        return instance;
    }

    private void removeAnimView() {
        if (context != null) {
            // Looks up the window manager from the stored context rather than the cached field;
            // clearing animView turns later binds and isShowing into no-ops.
            WindowManagerUtil.removeViewSafely((WindowManager) context.getSystemService(Context.WINDOW_SERVICE), animView);
            animView = null;
        }
    }

    public void show(Context context) {
        this.context = context;
        animView = new DeepCleanAnimView(context);
        if (windowManager == null)
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowManagerUtil.addViewSafely(windowManager, animView, WindowManagerUtil.createLayoutParams());
    }

    public void bindAppInfo(ProcessInfo info) {
        if (animView != null) {
            animView.setAppName(info.appName);
            animView.setImageDrawable(CoolerUtils.getAppIcon(info.packageName));
        }
    }

    public void setEndListener(AnimEndListener listener) {
        if (animView != null) {
            animView.setAnimEndListener(listener);
        }
    }

    public boolean isShowing() {
        return animView != null && animView.isShown();
    }

    public void dismiss() {
        SettingAbService.paused = true;
        removeAnimView();
    }

    public interface AnimEndListener {
        void onEnd();
    }

}
