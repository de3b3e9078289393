/*
 * Gathers memory figures and the list of running third-party apps a cleaner can offer to kill.
 * getRunningProcessList picks a source by API level: running services from N on, the /proc-based
 * AndroidProcesses list from Lollipop up to N, and ActivityManager's running app processes before
 * that. When the AndroidProcesses list is empty, it falls back to running `top -n 1` and feeding
 * the text through parseProcessRunningInfo into getRunningProcessInfo. Each path fills
 * CleanProcessInfo entries and hands them to the optional ScanApps callback, and some paths also
 * report a count. The percent helpers combine ActivityManager's available memory with the total
 * read from /proc/meminfo.
 */
package tech.renmeto.battery.junkcleaner.memory;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.util.Log;

import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.jaredrummler.android.processes.models.Stat;
import com.jaredrummler.android.processes.AndroidProcesses;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tech.renmeto.battery.util.LogUtil;

public class MemoryMonitor {

    private static final String TAG = "MemoryMonitor";

    /**
     * Returns null for a null name or when the lookup throws, so a secondary process name such as
     * "pkg:svc", which is no package name, yields null.
     */
    public static ApplicationInfo getApplicationInfo(String packageName, PackageManager packageManager) {
        if (packageName == null) {
            return null;
        }
        PackageInfo localPackageInfo;
        try {
            localPackageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            return null;
        }
        return localPackageInfo.applicationInfo;
    }

    /**
     * @param context context
     * @return 可用內存數值
     */
    public static long getAvailMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(outInfo);
        return outInfo.availMem;
    }

    /**
     * Both values become whole megabytes, then the free share is subtracted from oldPercent: with
     * 4096 MB total, 1024 MB available and oldPercent 60, the free share is 25 and the result is
     * 35.
     */
    public static int getCleanedPercent(long aviliableMemory, int oldPercent) {
        long totalMemory = getTotalMemory();

        int totalMem = (int) (totalMemory / 1024 / 1024);
        int availMem = (int) (aviliableMemory / 1024 / 1024);

        float freePercent = 1F * availMem / totalMem * 100;
        int percent = (int) freePercent;
        return oldPercent - percent;
    }

    /**
     * 取得目前手機記憶體使用率百分比
     *
     * @param context context
     * @return 百分比數值
     */
    public static int getCurrentMemoryPercent(Context context) {

        long avail = getAvailMemory(context);
        // If /proc/meminfo could not be read, this is 0, and the float division below gives
        // infinity, which the int cast clamps to an extreme int value.
        long totalMemory = getTotalMemory();

        int avaliMem = (int) (avail / 1024 / 1024);
        int totalMem = (int) (totalMemory / 1024 / 1024);


        Log.d(TAG, "getCurrentMemoryPercent: " + "avail: " + avaliMem + ", " + "totalMemory: " + totalMem);
        // Used share in whole percent: (4096 - 1024) / 4096 * 100 = 75.
        float percent = 1F * (totalMem - avaliMem) / totalMem * 100;

        return (int) percent;
    }

    /**
     * Drops every line up to and including the first one containing "PID" (later lines containing
     * it are skipped too). After that it keeps only rows with exactly 10 whitespace-separated
     * columns whose last column does not start with /system/bin/. Callers read column 0 as pid, 2
     * as CPU percent, 3 as status, 4 as thread count, 6 as size, 8 as user and 9 as process name.
     * Rows with more or fewer columns, such as names containing spaces, are dropped.
     */
    public static List<String[]> parseProcessRunningInfo(String topOutput) {
        List<String[]> rows = new ArrayList<String[]>();
        String lines[];
        String[] columns;
        lines = topOutput.split("[\n]+");
        boolean store = false;
        for (int i = 0; i < lines.length; i++) {

            if (lines[i].indexOf("PID") != -1) {
                store = true;
                continue;
            }
            if (store) {
                // trim() also removes the trailing space that runCommandTopN1 appends to each
                // line.
                columns = lines[i].trim().split("[ ]+");
                if (columns.length == 10 && !columns[9].startsWith("/system/bin/")) {
                    rows.add(columns);
                }

            }
        }
        return rows;
    }

    /**
     * Runs top once and returns its output with " \n" after each line; any exception returns "",
     * which parses to an empty list.
     */
    public static String runCommandTopN1() {
        String line;
        StringBuilder stringBuilder = null;
        try {
            Process process = Runtime.getRuntime().exec("/system/bin/top -n 1");
            stringBuilder = new StringBuilder();
            BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()), 8192);
            while ((line = br.readLine()) != null) {
                stringBuilder.append(line + " \n");
            }
            br.close();
            process.destroy();

            Log.d(TAG, "runCommandTopN1: " + stringBuilder.toString());
            return stringBuilder.toString();
        } catch (Exception ex) {
            Log.d(TAG, "runCommandTopN1: ");
            return "";
        }
    }

    /**
     * Keeps rows whose user is not root, radio, system or shell, and resolves column 9 as a
     * package name. A row that is no package adds its CPU to an entry already collected with the
     * same user or process name, counting "0%" as 2. Such a row is dropped if its match comes
     * later in the output. Launcher-prefixed, own, com.android. and system packages are skipped.
     * The scan ends by reporting the deduplicated count.
     */
    public static List<CleanProcessInfo> getRunningProcessInfo(Context context, ScanApps scanApps) {
        PackageManager pkmg = context.getPackageManager();
        List<CleanProcessInfo> processes = new java.util.ArrayList<CleanProcessInfo>();
        Log.d(TAG, "doInBackground: ");
        String topOutput = runCommandTopN1();
        List<String[]> rows = parseProcessRunningInfo(topOutput);
        for (int i = 0; i < rows.size(); i++) {
            String[] row = rows.get(i);
            // row[0] comes from split and is never null here, so only the user check filters.
            if (row[0] != null && !(row[8].equals("root"))
                    && !(row[8].equals("radio"))
                    && !(row[8].equals("system"))
                    && !(row[8].equals("shell"))) {
                ApplicationInfo appInfo = null;
                try {
                    appInfo = pkmg.getApplicationInfo(row[9], 0);
                    if (appInfo == null) {
                        continue;
                    }
                } catch (PackageManager.NameNotFoundException exception) {

                    for (int j = 0; j < processes.size(); j++) {
                        // Only entries added earlier can absorb a row, and the first match takes
                        // it.
                        if (processes.get(j).uid.equals(row[8]) || processes.get(j).processName.equals(row[9])) {
                            if (row[2].replace("%", "").equals("0")) {
                                processes.get(j).cpu += 2;

                                Log.d(TAG, "doInBackground: list.get(j      ).cpu" + processes.get(j).cpu);
                            } else {
                                processes.get(j).cpu += Integer.valueOf(row[2].replace("%", ""));
                                Log.d(TAG, "doInBackground: list.get(j).cpu" + processes.get(j).cpu);
                            }

                            Log.d(TAG, "doInBackground: list.get(j).cpu" + processes.get(j).cpu +
                                    "name" + processes.get(j).appName);
                            break;
                        }
                    }

                    continue;
                }

                Log.d(TAG, "getRunningProcessInfo: " + appInfo.packageName);

                if (appInfo.processName.contains("com.abclauncher.")) {
                    continue;
                }
                if (appInfo.processName.equals(context.getPackageName())) {
                    continue;
                } else if (appInfo.processName.contains("com.android.")) {
                    continue;
                } else if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                    continue;
                }

                CleanProcessInfo process = new CleanProcessInfo();
                process.processName = row[9];
                process.pid = Integer.parseInt(row[0]);
                // The CPU column must be a plain integer after removing "%"; a decimal value would
                // throw NumberFormatException, which is not caught here.
                process.cpu = Integer.valueOf(row[2].replace("%", ""));
                process.status = row[3];
                process.threadsCount = row[4];
                long memorySize = 0;
                // Converts top's size column to bytes: "25M" gives 25 * 1000 * 1024 = 25,600,000,
                // "512K" gives 512,000, "1G" gives 1000 * 1024 * 1024. A value with no suffix
                // stays 0.
                if (row[6].indexOf("M") != -1) {
                    memorySize = Long.parseLong(row[6].replace("M", ""))
                            * 1000;
                    memorySize = memorySize * 1024;
                } else if (row[6].indexOf("K") != -1) {
                    memorySize = Long.parseLong(row[6].replace("K", ""))
                            * 1000;
                } else if (row[6].indexOf("G") != -1) {
                    memorySize = Long.parseLong(row[6].replace("G", ""))
                            * 1000;
                    memorySize = memorySize * 1024;
                    memorySize = memorySize * 1024;
                }

                process.memory = memorySize;
                process.uid = row[8];
                process.appName = appInfo.loadLabel(pkmg).toString();
                process.pkgName = appInfo.packageName;

                // The callback sees each entry before deduplication, so it may be told about an
                // entry that is not added.
                if (scanApps != null) {
                    scanApps.scanApp(process);
                }

                // 同一包名只保留一项
                boolean exists = false;
                for (CleanProcessInfo existing : processes) {
                    if (process.pkgName != null && process.pkgName.equals(existing.pkgName)) {
                        exists = true;
                        break;
                    }
                }
                // An entry with a null package is never stored.
                if (process.pkgName != null && !exists) {
                    processes.add(process);
                }
            }
        }
        if (scanApps != null) {
            scanApps.scanProcessNum(processes.size());
        }
        return processes;
    }

    /**
     * 取得正在运行的进程列表
     *
     * @param context
     */
    public static List<CleanProcessInfo> getRunningProcessList(Context context, ScanApps scanApps) {
        List<CleanProcessInfo> processes = new ArrayList<>();
        context = context.getApplicationContext();
        PackageManager pm = context.getPackageManager();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            List<ActivityManager.RunningServiceInfo> runningServices = am.getRunningServices(Integer.MAX_VALUE);

            if (runningServices == null || runningServices.size() == 0) {
                return processes;
            }
            Iterator<ActivityManager.RunningServiceInfo> iter = runningServices.iterator();
            ActivityManager.RunningServiceInfo runningServiceInfo;
            // 取得单个进程信息
            CleanProcessInfo info;
            while (iter.hasNext()) {
                info = new CleanProcessInfo();
                // Any exception for one service, including a failed lookup or an interrupted
                // sleep, skips only that service.
                try {
                    runningServiceInfo = iter.next();
                    // Looks up the package of the service's process; a secondary process such as
                    // "pkg:remote" belongs to "pkg".
                    ApplicationInfo appInfo = pm.getApplicationInfo(runningServiceInfo.process.split(":")[0], 0);
                    info.appName = appInfo.loadLabel(pm).toString();
                    info.pkgName = appInfo.packageName;
                    info.processName = runningServiceInfo.process;
                    info.isSystem = ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0);
                    // getTotalPrivateDirty is in KB, so 20480 becomes 20,971,520 bytes.
                    long memory = am.getProcessMemoryInfo(new int[]{runningServiceInfo.pid})[0].getTotalPrivateDirty() * 1024;
                    info.memory = memory;

                    // Any process whose name contains "tech.renmeto." is skipped, not only this
                    // app's own process.
                    if (info.processName.contains("tech.renmeto.")) {
                        continue;
                    }
                    if (info.processName.equals(context.getPackageName())) {
                        continue;
                    }
                    // Several services of one app are one entry (equals compares the package).
                    if (processes.contains(info)) {
                        continue;
                    }

                    // 大于20个，则退出循环
                    if (processes.size() >= 20) {
                        break;
                    }
                    // At most 20 additions means at most about 600 ms of added delay.
                    Thread.sleep(30);

                    if (scanApps != null) {
                        scanApps.scanApp(info);
                    }
                    processes.add(info);
                } catch (Exception exception) {
                    continue;
                }
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            long timestampStart = System.currentTimeMillis();

            List<AndroidAppProcess> runningAppProcesses = AndroidProcesses.getRunningAppProcesses();
            Log.d(TAG, "getRunningAppProcesses: " + Build.VERSION.SDK_INT + ": " + runningAppProcesses.size());

            if (runningAppProcesses.size() == 0) {
                // An empty /proc listing switches to the top-output parser, whose result is
                // returned as is.
                return getRunningProcessInfo(context, scanApps);
            }

            Log.d(TAG, "getRunningProcessList: " + Build.VERSION.SDK_INT + ": " + runningAppProcesses.size());
            if (scanApps != null) {
                // Reports the raw process count before any filtering, so it can exceed the entries
                // later passed to scanApp.
                scanApps.scanProcessNum(runningAppProcesses.size());
            }

            long timestampMiddle = System.currentTimeMillis();
            for (AndroidAppProcess runningAppProcess : runningAppProcesses) {
                try {
                    // 包名
                    String pkgName = runningAppProcess.name.split(":")[0];
                    Stat stat = runningAppProcess.stat();
                    // 进程ID号
                    int pid = stat.getPid();
                    // 进程名
                    String processName = String.valueOf(stat.getComm());

                    // 应用程序信息
                    ApplicationInfo appInfo = runningAppProcess.getPackageInfo(context, 0).applicationInfo;
                    // 应用名称
                    String appName = appInfo.loadLabel(pm).toString();
                    // 进程所占用的内存
                    long memorySize = am.getProcessMemoryInfo(new int[]{pid})[0].getTotalPrivateDirty() * 1024;

                    CleanProcessInfo info = new CleanProcessInfo();
                    info.appName = appName;
                    info.memory = memorySize;
                    info.pkgName = pkgName;

                    // Called before bootCompleteStart is set, so the callback sees it as false.
                    if (scanApps != null) {
                        scanApps.scanApp(info);
                    }
                    // Marks packages that hold the boot-completed permission as starting at boot.
                    if (context.getPackageManager().checkPermission(
                            "android.permission.RECEIVE_BOOT_COMPLETED", pkgName)
                            == PackageManager.PERMISSION_GRANTED) {
                        info.bootCompleteStart = true;
                    }
                    // No deduplication here, so several processes of one package give several
                    // entries.
                    processes.add(info);
                } catch (Exception ex) {
                    LogUtil.log(TAG, ex.getMessage());
                    return processes;
                }
            }

            long timestampEnd = System.currentTimeMillis();
            // Integer division to whole seconds, so anything under one second logs 0.
            long scanTime = (timestampMiddle - timestampStart) / 1000;
            long parseTime = (timestampEnd - timestampMiddle) / 1000;
            Log.d(TAG, "BoostService getRunningProcessList: " + "scanTime: " + scanTime);
            Log.d(TAG, "BoostService getRunningProcessList: " + "parseTime: " + parseTime);

        } else {
            List<ActivityManager.RunningAppProcessInfo> apps = am.getRunningAppProcesses();
            List<String> homes = getHomes(context);

            if (scanApps != null) {
                scanApps.scanProcessNum(apps.size());
            }

            for (ActivityManager.RunningAppProcessInfo app : apps) {
                try {
                    // Home packages are compared against process names, which matches a launcher's
                    // main process.
                    if (homes.contains(app.processName)) {
                        continue;
                    }
                    if (app.processName.equals("system")) {
                        continue;
                    } else if (app.processName.contains("com.android.")) {
                        continue;
                    }

                    // 是这个程序对应的ApplicationInfo
                    ApplicationInfo appInfo = getApplicationInfo(app.processName, pm);

                    if (appInfo == null ||
                            context.getPackageName().equals(appInfo.packageName)) {
                        continue;
                    }

                    // appName 是应用程序的名字
                    String appName = String.valueOf(appInfo.loadLabel(pm));

                    // memorySize 是此进程占用的内存
                    long memorySize = am.getProcessMemoryInfo(new int[]{
                            app.pid})[0].getTotalPrivateDirty() * 1024;
                    CleanProcessInfo info = new CleanProcessInfo();
                    info.appName = appName;
                    info.memory = memorySize;
                    info.pkgName = app.processName;
                    if (scanApps != null) {
                        scanApps.scanApp(info);
                    }

                    if (context.getPackageManager().checkPermission(
                            "android.permission.RECEIVE_BOOT_COMPLETED", app.processName)
                            == PackageManager.PERMISSION_GRANTED) {
                        info.bootCompleteStart = true;
                    }

                    processes.add(info);
                } catch (Exception exception) {
                    continue;
                }
            }
        }
        return processes;
    }

    /**
     * The packages of all activities that answer MAIN with the HOME category. Returning from
     * finally hands back whatever was collected even if the query throws.
     */
    private static List<String> getHomes(Context context) {
        List<String> names = new ArrayList<>();
        try {
            PackageManager packageManager = context.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo ri : resolveInfo) {
                names.add(ri.activityInfo.packageName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return names;
        }
    }

    // 取得Ram总量
    public static long getTotalMemory() {
        long totalKb = 0;
        try {
            FileReader localFileReader = new FileReader("/proc/meminfo");
            BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);
            String firstLine = localBufferedReader.readLine();
            String[] fields = firstLine.split("\\s+");

            String totalKbText = fields[1];

            totalKb = Integer.parseInt(totalKbText);
            localBufferedReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return totalKb * 1024;
    }

    /**
     * @param pkgName 包名
     */
    public static void killAppProcessesByPackageName(String pkgName, Context context) {
        // Null or empty names are ignored.
        if (pkgName == null || pkgName.isEmpty()) {
            return;
        }
        Context con = context.getApplicationContext();
        ActivityManager am = (ActivityManager) con.getSystemService(Context.ACTIVITY_SERVICE);
        // This only kills processes the system treats as background, and needs the
        // KILL_BACKGROUND_PROCESSES permission.
        am.killBackgroundProcesses(pkgName);
    }

    /**
     * No unit conversion; 1536 formats as "1536.00" in the default locale.
     */
    public static String memorySizeFormat(long size) {
        return String.format("%.2f", (double) size);
    }

    /**
     * Both methods are called synchronously on the thread that runs the scan.
     */
    public interface ScanApps {
        void scanApp(CleanProcessInfo cleanProcessInfo);

        void scanProcessNum(int processSize);
    }
}
