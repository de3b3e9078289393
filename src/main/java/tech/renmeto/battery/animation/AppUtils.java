/*
 * Builds lists of running processes for display, choosing the source by Android version: running
 * services on N and later, and on older versions CPU times read from /proc for each process listed
 * by a process library (Lollipop to M) or by ActivityManager (below Lollipop). The CPU-time
 * readers reset and refill the shared static totalCpuTime, and getRunningProcessInfo calls one of
 * them before dividing each process's time by that total to get a percentage. Entries for this app
 * are dropped and app names are deduplicated. Each accepted entry goes to an optional Callback as
 * it is found, with a 30 ms pause before each.
 */
package tech.renmeto.battery.animation;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import tech.renmeto.battery.processinfo.ProcessInfo;

public class AppUtils {

    public static List<ProcessInfo> runningProcesses;


    // sums utime, stime, cutime and cstime read from /proc/<pid>/stat
    public static long readCpuTime(int pid){
        String cpuInfos = null;
        int len = 0;
        FileInputStream is = null;
        try {
            is = new FileInputStream("/proc/" + pid + "/stat");
            byte[] buffer = new byte[1024];

            // The whole file is read in 1 KB chunks into memory; any open or read error is only
            // printed and leaves cpuInfos null, which makes the method return 0.
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            cpuInfos = os.toString();

            os.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            // The stream is closed whether or not reading succeeded, and a failure to close is
            // only printed.
            if(is != null){
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


        if (cpuInfos == null) {
            return 0;
        } else {
            // Splitting is on single spaces, so tokens 13 to 16 are the 14th to 17th fields of the
            // stat line, all counted in clock ticks. Fewer than 17 tokens returns 0. Example:
            // tokens 120, 45, 3 and 0 give 168.
            final String[] cpuInfoArray = cpuInfos.split(" ");
            if (cpuInfoArray == null || cpuInfoArray.length < 17) {
                return 0;
            } else {
                long utime = 0;
                long stime = 0;
                long cutime = 0;
                long cstime = 0;
                String uTimeStr = cpuInfoArray[13];
                String sTimeStr = cpuInfoArray[14];
                String cuTimeStr = cpuInfoArray[15];
                String csTimeStr = cpuInfoArray[16];
                if (uTimeStr != null){
                    utime = Long.valueOf(uTimeStr);
                }

                if (sTimeStr != null){
                    stime = Long.valueOf(sTimeStr);
                }
                if (cuTimeStr != null){
                    cutime = Long.valueOf(cuTimeStr);
                }

                if (csTimeStr != null){
                    cstime = Long.valueOf(csTimeStr);
                }

                return utime + stime + cutime + cstime;

            }
        }
    }

    /**
     * Written by getAppsCpuUsage and getRunningProcesses, read by getRunningProcessInfo as the
     * divisor for cpuPercent; it holds only the most recent scan's sum.
     */
    private static long totalCpuTime=0;

    // reads the cpu time of every running app process and sums it into totalCpuTime
    public static List<ProcessInfo> getAppsCpuUsage(Context context){
        // Reset first so the total covers only this scan, since the caller divides by it right
        // after.
        totalCpuTime =0;
        List<ProcessInfo> processInfoList = new ArrayList<>();
        final List<AndroidAppProcess> processesByCpu = AndroidProcesses.getRunningAppProcesses();
        long cpuTime=0;
        for(AndroidAppProcess processByCpu:processesByCpu) {
            ProcessInfo info = new ProcessInfo();
            int pid = processByCpu.pid;

            cpuTime = AppUtils.readCpuTime(pid);
            info.cpuTime = cpuTime;
            info.packageName=processByCpu.getPackageName();
            // This app's time is read but kept out of both the list and the total, so the listed
            // processes' percentages add up to 100.
            if(context.getPackageName().equals(info.packageName)){
                continue;
            }
            totalCpuTime+=cpuTime;
            processInfoList.add(info);
        }
        return processInfoList;
    }


    /**
     * Returns the processes to show: at most 15 on Android N and later, with no cap on older
     * versions. The callback gets each entry on the calling thread just before it is added, and
     * the sleeps make this method block for at least 30 ms per accepted entry.
     */
    public static List<ProcessInfo> getRunningProcessInfo(Context context, Callback callback){
        PackageManager packageManager = context.getPackageManager();
        List<ProcessInfo> processInfoList=new ArrayList<>();
        Random random = new Random();
        // Works from running services here, so one app can show up through several services and
        // processes, which the appName map collapses to one entry.
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.N){
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Integer.MAX_VALUE asks for every running service; a null or empty result returns the
            // empty list at once.
            final List<ActivityManager.RunningServiceInfo> allRunningService = am.getRunningServices(Integer.MAX_VALUE);
            if (allRunningService == null || allRunningService.size() == 0) {
                return processInfoList;
            }
            Iterator<ActivityManager.RunningServiceInfo> iterator = allRunningService.iterator();

            HashMap<String,ProcessInfo> removeRepeatHashMap = new HashMap<>();
            while (iterator.hasNext()){
                ProcessInfo info = new ProcessInfo();
                try{
                    ActivityManager.RunningServiceInfo runningServiceInfo = iterator.next();
                    // The process name up to the first colon is taken as the package name, e.g.
                    // "com.example.app:remote" gives "com.example.app"; an unknown package throws
                    // and the empty catch skips that entry.
                    ApplicationInfo appInfo = packageManager.getApplicationInfo(runningServiceInfo.process.split(":")[0], 0);
                    String appName = appInfo.loadLabel(packageManager).toString();
                    info.appName = appName;
                    info.packageName = appInfo.packageName;
                    String processName = runningServiceInfo.process;
                    info.processName = processName;
                    info.system = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0;
                    // no per-process cpu time is read here, a random value stands in
                    info.cpuTime = random.nextInt(15);
                    //main process
                    if(info.processName.contains("tech.renmeto.")||info.processName.equals(context.getPackageName()))
                        continue;
                    // Once 15 entries are collected, the next service ends the scan; until then a
                    // repeated appName is dropped, keeping the first one seen.
                    if(processInfoList.size()<15){
                        //remove repeat
                        if(!removeRepeatHashMap.containsKey(info.appName)){
                            removeRepeatHashMap.put(info.appName,info);
                            // Pauses 30 ms per accepted entry, so a full list of 15 takes at least
                            // 450 ms.
                            Thread.sleep(30);
                            if(callback!=null)
                                callback.onProcessInfo(info);
                            processInfoList.add(info);
                        }
                    }else{
                        return processInfoList;
                    }
                }catch (Exception e){
                }
            }
            return processInfoList;
        }else if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){


            HashMap<String,ProcessInfo> removeRepeatHashMap = new HashMap<>();

            // Has to run before the loop, because it resets and refills the totalCpuTime that the
            // percentages below divide by.
            final List<ProcessInfo> runningProcesses = AppUtils.getAppsCpuUsage(context);
            for(ProcessInfo runningProcess: runningProcesses){
                try{

                    Log.d(AppUtils.class.getSimpleName(), "getRunningProcessInfo: "+runningProcesses.size());
                    ApplicationInfo appInfo = packageManager.getApplicationInfo(runningProcess.packageName, PackageManager.GET_META_DATA);

                    runningProcess.system = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0;
                    runningProcess.appName = (String) appInfo.loadLabel(packageManager);
                    if(TextUtils.isEmpty(runningProcess.appName)){
                        runningProcess.appName=runningProcess.packageName;
                    }
                    // Share of the summed time, e.g. a cpuTime of 30 out of a total of 600 gives
                    // 5.0.
                    runningProcess.cpuPercent=(runningProcess.cpuTime)*100.0f/totalCpuTime;


                    if(context.getPackageName().equals(runningProcess.packageName)){
                        continue;
                    }

                    Log.d(AppUtils.class.getSimpleName(), "getRunningProcessInfo: cpuPercent"+runningProcess.cpuPercent);

                    // System apps are kept only at 2% or more, while non-system apps are kept at
                    // any percentage.
                    if(!(runningProcess.cpuPercent>=2.0f) && runningProcess.system){
                        continue;
                    }

                    if(!removeRepeatHashMap.containsKey(runningProcess.appName)){ //remove repeat

                        removeRepeatHashMap.put(runningProcess.appName,runningProcess);
                        Thread.sleep(30);
                        if(callback!=null)
                            callback.onProcessInfo(runningProcess);

                        processInfoList.add(runningProcess);



                    }

                }catch (Exception e){
                    // A failed package lookup or an interrupted sleep is only logged, and the loop
                    // moves on to the next process.
                    Log.d(AppUtils.class.getSimpleName(), "getRunningProcessInfo: "+e.getMessage());
                }

            }


        }else{
            HashMap<String,ProcessInfo> removeRepeatHashMap = new HashMap<>();

            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            // Also resets and refills totalCpuTime before the percentages below are computed.
            final List<ProcessInfo> runningProcesses = getRunningProcesses(context);
            for(ProcessInfo runningProcess: runningProcesses){
                try{
                    ApplicationInfo appInfo = packageManager.getApplicationInfo(runningProcess.packageName, PackageManager.GET_META_DATA);

                    runningProcess.cpuPercent=(runningProcess.cpuTime)*100.0f/totalCpuTime;
                    runningProcess.system = (appInfo.flags&ApplicationInfo.FLAG_SYSTEM)>0;

                    // A label that can't be loaded from resources falls back to the package name,
                    // as an empty label does just below.
                    try{
                        runningProcess.appName = (String) appInfo.loadLabel(packageManager);
                    }catch (Resources.NotFoundException e){
                        runningProcess.appName=runningProcess.packageName;
                    }


                    if(TextUtils.isEmpty(runningProcess.appName)){
                        runningProcess.appName=runningProcess.packageName;
                    }
                    if(context.getPackageName().equals(runningProcess.packageName)){
                        continue;
                    }
                    Log.d(AppUtils.class.getSimpleName(), "getRunningProcessInfo: cpuPercent-->"+runningProcess.cpuPercent);
                    if(!(runningProcess.cpuPercent>=2.0f) && runningProcess.system){
                        continue;
                    }



                    if(!removeRepeatHashMap.containsKey(runningProcess.appName)){ //remove repeat

                        removeRepeatHashMap.put(runningProcess.appName,runningProcess);
                        Thread.sleep(30);
                        if(callback!=null)
                            callback.onProcessInfo(runningProcess);

                        processInfoList.add(runningProcess);



                    }

                }catch (Exception e){
                }

            }

        }



        return processInfoList;
    }

    // reads the cpu time of the processes reported by the ActivityManager and sums it into totalCpuTime
    private static List<ProcessInfo> getRunningProcesses(Context context){
        totalCpuTime =0;
        List<ProcessInfo> processInfoList = new ArrayList<>();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        final List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
        long cpuTime=0;
        Log.d(AppUtils.class.getSimpleName(), "caculateAppBattery: size--->"+runningAppProcesses.size());
        for(ActivityManager.RunningAppProcessInfo runningProcess:runningAppProcesses){

            cpuTime = AppUtils.readCpuTime(runningProcess.pid);
            final String[] pkgList = runningProcess.pkgList;
            ProcessInfo info = new ProcessInfo();
            // Only the first package of each process is used, so a process shared by several
            // packages is credited to the first one.
            info.packageName=pkgList[0];
            // This app is skipped before its time is added, which keeps it out of the total.
            if(context.getPackageName().equals(info.packageName)){
                continue;
            }
            info.cpuTime=cpuTime;
            totalCpuTime += info.cpuTime;
            processInfoList.add(info);

        }
        return processInfoList;
    }

    /**
     * Receives each accepted entry from getRunningProcessInfo on the thread that called it, before
     * the entry joins the returned list.
     */
    public interface Callback{
        void onProcessInfo(ProcessInfo info);
    }
}
