package tech.renmeto.battery.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import tech.renmeto.battery.BaseApplication;

/**
 * Device and app facts for the feedback mail.
 */
public class DeviceInfo {

    public static String getModel(Context context) {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /** The app's version name, or "" when the package cannot be read. */
    public static String getVersion() {
        Context context = BaseApplication.getInstance();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
