/*
 * Builds a set of AppInfo records for apps that have a launcher activity. It asks the package
 * manager for MAIN/LAUNCHER activities, then looks up each one's application flags. System apps
 * and one hard-coded package are left out, and notificationEnabled stays false on every entry.
 */
package tech.renmeto.battery.cleannotification;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.util.HashSet;
import java.util.List;

public class LaunchableAppScanner {

    /**
     * Get non-system apps with launch icon, excluding this app
     */
    public static HashSet<AppInfo> getLaunchableApps(Context context) {
        final HashSet<AppInfo> launchableApps = new HashSet<>();
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        // Each result is one activity, so a package with several launcher activities gives several
        // records; AppInfo does not override equals, so the HashSet keeps them all.
        final List<ResolveInfo> packagesLaunchable = packageManager.queryIntentActivities(intent, 0);
        // A package that cannot be found, for example one uninstalled meanwhile, is skipped.
        for (ResolveInfo info : packagesLaunchable) {
            try {
                AppInfo appInfo = new AppInfo();
                ActivityInfo activityInfo = info.activityInfo;
                ApplicationInfo applicationInfo =
                        packageManager.getApplicationInfo(info.activityInfo.packageName, PackageManager.GET_META_DATA);
                appInfo.label = activityInfo.loadLabel(context.getPackageManager()).toString();
                appInfo.packageName = info.activityInfo.packageName;
                // FLAG_SYSTEM is a single bit, so any nonzero masked value marks the app as a
                // system app.
                appInfo.systemApp = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0;

                if (!(appInfo.systemApp || "tech.renmeto.battery".equals(appInfo.packageName))) {
                    launchableApps.add(appInfo);
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.d("NotificationUtils", "getAllAppsMap: ");
            }
        }
        return launchableApps;
    }
}
