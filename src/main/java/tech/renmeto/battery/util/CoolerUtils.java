/*
 * Static helpers that estimate remaining usage time from device state, format durations and byte
 * sizes for display, look up app icons and install state, open an app's settings page, and remove
 * junk files or cached data. The estimate reads CleanerSettings, the Wi-Fi, audio, battery and
 * Bluetooth controllers, and PrefsUtil, so between optimizations it returns the last saved value.
 * Junk and cache cleanup report back by sending a message with a fixed what code to a Handler that
 * may be null. The only shared state is the set of millisecond constants set once in the static
 * block.
 */
package tech.renmeto.battery.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import tech.renmeto.battery.BaseApplication;
import tech.renmeto.battery.R;
import tech.renmeto.battery.animation.CleanerSettings;
import tech.renmeto.battery.junkcleaner.JunkInfo;
import tech.renmeto.battery.junkcleaner.SizeObject;
import tech.renmeto.battery.mode.system.AudioController;
import tech.renmeto.battery.mode.system.BatteryLevelMonitor;
import tech.renmeto.battery.mode.system.BluetoothController;
import tech.renmeto.battery.mode.system.WifiController;

public class CoolerUtils {
    private static long dayMillis;
    private static long hourMillis;
    private static long levelStepMillis;
    private static long toggleStepMillis;

    static {
        // Millisecond constants: dayMillis is 24 hours, hourMillis is one hour, and both step
        // values are 6,000,000 ms (100 minutes).
        dayMillis = 86400000;
        toggleStepMillis = 6000000;
        levelStepMillis = 6000000;
        hourMillis = 3600000;
    }

    public CoolerUtils() {
    }

    /**
     * When CleanerSettings says an optimize is due, computes a fresh estimate in milliseconds,
     * clamps it to at least one minute and saves it; otherwise returns the last saved value.
     * percent is treated as a percentage, e.g. percent=50 starts from 12 hours (43,200,000 ms).
     */
    public static long estimateUsageTime(Context ctx, int percent) {
        long result = 0;
        if(CleanerSettings.shouldOptimize(ctx)) {
            int level;
            long base = (long)(dayMillis * percent * 1.0f / 100f);
            if(WifiController.getInstance(ctx).isWifiEnabled()) {
                // Each toggle shifts the estimate by toggleStepMillis scaled by percent, e.g.
                // percent=50 moves it by 3,000,000 ms (50 minutes) either way.
                base = (long)(base - toggleStepMillis * 1.0f * percent / 100f);
            }
            else {
                base = (long)(base + toggleStepMillis * 1.0f * percent / 100f);
            }

            if(AudioController.getInstance(ctx).getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
                base = (long)(base - toggleStepMillis * 1.0f * percent / 100f);
            }
            else {
                base = (long)(base + toggleStepMillis * 1.0f * percent / 100f);
            }

            // The battery term is not scaled by percent, and a level above 20 shortens the
            // estimate. For example, level 80 gives 60 and subtracts 6,000,000 * 60 / 100 =
            // 3,600,000 ms, while level 10 gives -10 and adds 600,000 ms.
            level = BatteryLevelMonitor.getInstance(ctx).getLevel() - 20;
            base -= (long)(levelStepMillis * level * 1.0f / 100f);
            // Bluetooth shifts the estimate by one hour scaled by percent, so percent=50 moves it
            // by 1,800,000 ms.
            if(BluetoothController.getInstance(ctx).isBluetoothOn()) {
                base = (long)(base - hourMillis * percent * 1.0f / 100f);
            }
            else{
                base = (long)(base + hourMillis * percent * 1.0f / 100f);
            }

            Log.d("CoolerUtils", "getUsageTime: " + base);
            result = base;
            // The clamp keeps a negative or tiny sum from being saved and shown, so the stored
            // value is always at least one minute.
            if(result <= 60000) {
                result = 60000;
            }
            PrefsUtil.saveUsageTime(ctx, result);
        }
        else {
            result = PrefsUtil.getUsageTime(ctx);
        }
        return result;
    }

    public static Drawable getAppIcon(String packageName) {
        // Uses the application-wide context so callers need no Context, and falls back to the
        // bundled default icon when the package is not found.
        PackageManager pm = BaseApplication.getInstance().getPackageManager();
        Drawable icon;
        try {
            icon = pm.getApplicationIcon(pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA));
        }
        catch(PackageManager.NameNotFoundException e) {
            icon = BaseApplication.getInstance().getResources().getDrawable(R.drawable.ic_default_app);
        }

        return icon;
    }

    public static String formatHours(long millis) {
        String format;
        // Float division truncated to int gives whole hours only. For example, 5,400,000 ms is 1.5
        // hours, which becomes 1 and is shown as "01", and 36,000,000 ms is shown as "10".
        int hours = (int)(((float)millis) * 1.0f / ((float)hourMillis));
        if(hours == 0) {
            format = "00";
        }
        else {
            if(hours < 10) {
                StringBuilder sb = new StringBuilder();
                sb.append("0");
                sb.append(hours);
                format = sb.toString();
            }
            else {
                StringBuilder sb = new StringBuilder();
                sb.append(hours);
                sb.append("");
                format =  sb.toString();
            }
        }
        return format;
    }

    public static SizeObject formatSize(Context ctx, long sz) {
        if(ctx == null) {
            return new SizeObject("KB", "0.00", 0.0f);
        }
        float size = (float)sz;
        String res;
        int unit = R.string.byte_short;
        // Each step moves up one unit once the value passes 900 but divides by 1024. For example,
        // 1,000,000 bytes becomes 976.56 KB, which is still above 900, so it becomes 0.95 MB.
        if(size > 900f) {
            unit = R.string.kilo_byte_short;
            size /= 1024f;
        }
        if(size > 900f) {
            unit = R.string.mega_byte_short;
            size /= 1024f;
        }

        if(size > 900f) {
            unit = R.string.giga_byte_short;
            size /= 1024f;
        }

        if(size > 900f) {
            unit = R.string.tera_byte_short;
            size /= 1024f;
        }

        if(size > 900f) {
            unit = R.string.peta_byte_short;
            size /= 1024f;
        }

        // Fewer decimals are shown as the number grows, and String.format uses the default locale,
        // so the decimal separator can be a comma.
        if(size < 1f) {
            res = String.format("%.2f", new Object[]{size});
        }
        else if(size < 10f){
            res = String.format("%.2f", new Object[]{size});
        }
        else if(size < 100f){
            res = String.format("%.1f", new Object[]{size});
        }
        else{
            res = String.format("%.0f", new Object[]{size});
        }

        // The numeric field is truncated, not rounded, to two decimals. For example, 0.9537
        // becomes 95 hundredths, which is 0.95.
        return new SizeObject(ctx.getString(unit), res, ((float)((int)(size * 100f)))/100f);
    }

    public static void clearCache(Handler handler, Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        try {
            // freeStorageAndNotify is looked up by reflection. Asking for Long.MAX_VALUE bytes
            // requests that as much cache as possible be freed. Any reflection failure is only
            // printed, and in that case the handler receives no message.
            Method method = pm.getClass().getMethod("freeStorageAndNotify", new Class[]{Long.TYPE, IPackageDataObserver.class});
            method.invoke(pm, new Object[]{Long.valueOf(Long.MAX_VALUE), new IPackageDataObserver.Stub() {
                @Override
                public void onRemoveCompleted(String name, boolean succeeded) {
                    if(handler != null) {
                        handler.obtainMessage(4117).sendToTarget();
                    }
                }

            }});
        }
        catch(NoSuchMethodException e) {
            e.printStackTrace();
        }
        catch(IllegalAccessException e) {
            e.printStackTrace();
        }
        catch(InvocationTargetException e1) {
            e1.printStackTrace();
        }
    }

    public static void deleteJunkFiles(ArrayList<JunkInfo> list, Handler handler) {
        // Missing files are skipped and the result of delete is not checked. A null list throws,
        // and an empty list still sends message 4116.
        for(JunkInfo junk : list) {
            File file = new File(junk.mPath);
            if(file.exists()) {
                file.delete();
            }
        }

        if(handler != null) {
            handler.obtainMessage(4116).sendToTarget();
        }
    }

    public static boolean isPackageInstalled(Context ctx, String packageName) {
        PackageInfo info = null;
        // A null or empty package name, or a null context, returns false without querying
        // PackageManager.
        if(!TextUtils.isEmpty(packageName) && ctx != null) {
            try {
                info = ctx.getPackageManager().getPackageInfo(packageName, 0);
            }
            catch(PackageManager.NameNotFoundException e) {
                Log.d("CoolerUtils", "get packageinfo failed");
            }

            return info != null;
        }

        return false;
    }

    public static String formatMinutes(long millis) {
        String format;
        int hour = (int)(((float)millis) * 1.0f / ((float)hourMillis));
        // Takes the remainder after whole hours in minutes. For example, 5,400,000 ms is 1 hour
        // plus 1,800,000 ms, which gives "30". Exactly 3,600,000 ms leaves 0 and returns "01", so
        // the display never shows zero minutes.
        int minutes = (int)((millis-1000*60*60*hour)/(1000*60));
        if(minutes <= 0) {
            format = "01";
        }
        else {
            if(minutes < 10 && minutes > 0) {
                StringBuilder sb = new StringBuilder();
                sb.append("0");
                sb.append(minutes);
                format = sb.toString();
            }
            else {
                StringBuilder sb = new StringBuilder();
                sb.append(minutes);
                sb.append("");
                format = sb.toString();
            }
        }
        return format;
    }

    public static void openAppDetails(Context ctx, String pkg) {
        if(isPackageInstalled(ctx, pkg)) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + pkg));
            // FLAG_ACTIVITY_NEW_TASK is required when ctx is not an Activity, because
            // startActivity from such a context needs it. Nothing happens for packages that are
            // not installed.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        }
    }
}
