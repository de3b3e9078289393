/*
 * Background service that follows battery broadcasts and runs an hourly check. onCreate starts
 * DaemonService (and JobService on Lollipop and later), registers BatteryReceiver and
 * TemperatureManager, fetches Remote Config and schedules a repeating alarm; onDestroy reverses
 * these steps. Each battery change updates the charging flag and the level percent, keeps the full
 * charge timestamp current and passes both values to ReminderNotifier. Each alarm broadcast
 * reaches checkReceiver, which refreshes the temperature and fetches Remote Config again.
 */
package tech.renmeto.battery.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tech.renmeto.battery.cache.item.CacheItem;
import tech.renmeto.battery.daemon.DaemonService;
import tech.renmeto.battery.daemon.JobService;
import tech.renmeto.battery.notification.ReminderNotifier;
import tech.renmeto.battery.power.util.BatteryLevelCalculator;
import tech.renmeto.battery.util.PrefsUtil;
import tech.renmeto.battery.util.TemperatureManager;

public class BatteryService extends Service {

    private static final String TAG = "BatteryService";
    private static long longIntervalMs = 1000 * 60 * 60 * 6 * 6;
    public static long shortIntervalMs = 1000 * 60 * 100;
    private static long retryIntervalMs = 1000 * 60 * 100;
    private static long hourIntervalMs = 1000 * 60 * 60;

    private Handler handler = new Handler();
    private FirebaseRemoteConfig remoteConfig;

    /**
     * Set at the end of onCreate and cleared in onDestroy; start() reads it to decide whether to
     * call startService.
     */
    private static BatteryService instance;

    private List<CacheItem> cacheItems = new ArrayList<>();
    private int maxAttempts = 3;

    private boolean notified = false;

    private Set<String> excludedPackages = new HashSet<>();

    private long startTime;

    /**
     * A call made before onCreate has set instance sends another intent, which Android delivers to
     * the service already being created rather than creating a second one.
     */
    public static void start(Context context) {
        if (instance == null) {
            Log.d(TAG, "start: ");
            Intent intent = new Intent(context, BatteryService.class);
            context.startService(intent);
        }
    }

    private int batteryLevel;
    private Intent batteryIntent;
    private TemperatureManager temperatureManager;

    private PendingIntent alarmIntent;
    private AlarmManager alarmManager;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Order matters: remoteConfig and temperatureManager are both assigned before scheduleAlarm
     * registers checkReceiver, and the alarm first fires at the current time, so both fields must
     * be set before it can arrive.
     */
    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate: ");
        super.onCreate();
        DaemonService.start(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobService.start(this);
        }

        instance = this;

        registerBatteryReceiver();

        temperatureManager = TemperatureManager.getInstance(getApplicationContext());
        temperatureManager.register(getApplicationContext());

        startTime = System.currentTimeMillis();
        excludedPackages.clear();
        excludedPackages.add("du");

        fetchRemoteConfig();
        scheduleAlarm();
    }

    /**
     * Runs on each alarm broadcast; an exception from either refresh step is reported to
     * FirebaseCrash instead of escaping onReceive.
     */
    BroadcastReceiver checkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Log.d(TAG, "onReceive: check shouldShowCleanTipNotification");
                temperatureManager.refresh();
                refreshConfig();
            } catch (Exception ex) {
                FirebaseCrash.report(new Exception("ControlService bug 253 line "));
            }
        }
    };

    /**
     * Clearing instance lets the next start() call launch the service again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(batteryReceiver);
        unregisterReceiver(checkReceiver);
        Log.d(TAG, "onDestroy: ");
        temperatureManager.unregister(getApplicationContext());
        alarmManager.cancel(alarmIntent);
        instance = null;
    }

    private BatteryReceiver batteryReceiver;

    /**
     * ACTION_BATTERY_CHANGED is sticky, so registering also delivers the current battery state at
     * once; an exception during registration is swallowed.
     */
    public void registerBatteryReceiver() {
        try {
            IntentFilter newFilter = new IntentFilter();
            newFilter.addAction(Intent.ACTION_SCREEN_OFF);
            newFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
            batteryReceiver = new BatteryReceiver();
            registerReceiver(batteryReceiver, newFilter);
        } catch (Exception ignored) {
        }
    }

    private boolean charging;

    public class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "onReceive: threadId" + Thread.currentThread().getId());
            Log.d(TAG, "onReceive: action" + action);
            switch (action) {
                case Intent.ACTION_SCREEN_OFF:
                    if (!isAllowed()) {
                    }
                    break;
                case Intent.ACTION_BATTERY_CHANGED:
                    batteryIntent = intent;
                    // A missing status extra gives 0, which matches neither status, so charging
                    // becomes false.
                    int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
                    charging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                            status == BatteryManager.BATTERY_STATUS_FULL;

                    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                    int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
                    batteryLevel = BatteryLevelCalculator.calculatePercent(level, scale);
                    // Must come after charging and batteryLevel are updated, because
                    // updateFullChargeTime reads both fields.
                    updateFullChargeTime();
                    ReminderNotifier.onBatteryChanged(getApplicationContext(), batteryLevel, charging);
                    break;
            }
        }

    }

    /**
     * Stores the moment the device was first seen charging at 100 percent and holds 0 otherwise.
     * For example, reaching 100 percent at time T stores T, later broadcasts at 100 percent keep T
     * because it is no longer 0, and unplugging or dropping to 99 resets it to 0.
     */
    private void updateFullChargeTime() {
        if (charging) {
            if (batteryLevel == 100) {
                if (PrefsUtil.getFullChargedTime(getApplicationContext()) == 0) {
                    PrefsUtil.setFullChargedTime(getApplicationContext(), System.currentTimeMillis());
                }
            }
        }
        if (!charging || batteryLevel != 100) {
            PrefsUtil.setFullChargedTime(getApplicationContext(), 0);
        }
    }

    private void fetchRemoteConfig() {
        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        remoteConfig.setConfigSettings(configSettings);

        // Developer mode is set false just above, so the fetch uses a 3600 second cache
        // expiration, and a fetch within an hour of the last successful one is served from cache.
        long interval;
        if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            interval = 0;
        } else {
            interval = 3600;
        }
        remoteConfig.fetch(interval).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // Fetched values become active only on success; onConfigFetched runs in both
                // cases.
                if (task.isSuccessful()) {
                    remoteConfig.activateFetched();
                }
                onConfigFetched();
            }
        });
    }

    private void onConfigFetched() {
    }

    private boolean isAllowed() {
        return false;
    }

    /**
     * checkReceiver is registered for the same action the alarm's PendingIntent carries, so each
     * alarm reaches it. Request code 1 with FLAG_UPDATE_CURRENT lets a repeat call reuse the same
     * PendingIntent, so setRepeating replaces the alarm instead of adding a second one.
     */
    private void scheduleAlarm() {

        IntentFilter filter = new IntentFilter("com.batterysaver.powerplus.service.BatteryService");
        registerReceiver(checkReceiver, filter);

        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(SystemClock.elapsedRealtime());
        calendar.add(Calendar.MINUTE, 1);
        // Hourly broadcast that triggers checkReceiver
        Intent intent = new Intent("com.batterysaver.powerplus.service.BatteryService");
        alarmIntent = PendingIntent.getBroadcast(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC_WAKEUP with INTERVAL_HOUR repeats hourly and wakes the device; setRepeating may be
        // batched and inexact on newer Android versions.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,System.currentTimeMillis(),AlarmManager.INTERVAL_HOUR,alarmIntent);
    }


    /**
     * Reuses the remoteConfig instance created in fetchRemoteConfig; it is called only from
     * checkReceiver, which catches any exception it throws.
     */
    private void refreshConfig() {
        long interval;
        if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            interval = 0;
        } else {
            interval = 3600;
        }
        remoteConfig.fetch(interval).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    remoteConfig.activateFetched();
                }
                onConfigFetched();
            }
        });
    }
}
