/*
 * Schedules a periodic system job that starts BatteryService each time it runs; start needs an API
 * level that has JobScheduler.
 */
package tech.renmeto.battery.daemon;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import tech.renmeto.battery.service.BatteryService;

/**
 * A periodic job (Lollipop and above) that starts BatteryService again if it was stopped.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class JobService extends android.app.job.JobService {
    /**
     * Scheduling again with the same id replaces the earlier job rather than adding a second one.
     */
    private static final int JOB_ID = 1;
    /** 15 minutes, the shortest period the system allows. */
    private static final long PERIOD_MS = 15 * 60 * 1000;

    public static void start(Context context) {
        JobInfo job = new JobInfo.Builder(JOB_ID, new ComponentName(context, JobService.class))
                .setPeriodic(PERIOD_MS)
                .build();
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.schedule(job);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        BatteryService.start(getApplicationContext());
        // Returning false tells the system the work is finished on return, since starting the
        // service is all the job does.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
