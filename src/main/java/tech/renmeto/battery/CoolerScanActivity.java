/*
 * Scans running apps, ranks them by CPU share, lets the user pick some to stop, and plays cooling
 * animations keyed to a temperature passed in the launching intent. onCreate binds views, reads
 * the temperature and calls startScan, which starts the progress animation and builds the process
 * list on a worker thread. MainHandler then runs onScanCompleted for message 1 and fills the
 * adapter for message 2 on the main thread. The cool button kills the selected processes and
 * empties the list once its spring press settles, and showCoolResult, reached through an
 * implemented listener interface, plays the snow animation at most once. appList, temperature,
 * threshold and handler are shared across these steps.
 */
package tech.renmeto.battery;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import tech.renmeto.battery.cooler.cpuguard.CpuResultListAdapter;
import tech.renmeto.battery.cooler.helper.CoolerHelper;
import tech.renmeto.battery.cooler.ui.CoolerItemAnimator;
import tech.renmeto.battery.cooler.ui.ScanDrawable;
import tech.renmeto.battery.junkcleaner.memory.MemoryMonitor;
import tech.renmeto.battery.processinfo.ProcessInfo;
import tech.renmeto.battery.util.EventTracker;
import tech.renmeto.battery.util.PrefsUtil;
import tech.renmeto.battery.view.ColorDividerDecoration;

public class CoolerScanActivity extends BaseActivity implements CpuResultListAdapter.SelectionListener, CoolerItemAnimator.Callback {
    private static final String TAG = "CoolerScanActivity";
    @BindView(R.id.circle)
    View mCircle;
    @BindView(R.id.snow)
    View mSnow;

    @BindView(R.id.container)
    View mContainer;

    @BindView(R.id.cooler_down_des)
    View mCoolerDownDes;

    @BindView(R.id.snow_small)
    View mSmallSnow;

    @BindView(R.id.snow_layout)
    View mSnowLayout;
    @BindView(R.id.scan_result_apps)
    View mScanResultLayout;

    @BindView(R.id.bottom_lin)
    View mBottomLine;

    private CpuResultListAdapter adapter;
    private FrameLayout rootView;

    /**
     * Replaced by the worker thread in startScan and read later on the main thread, after the
     * handler message posted from that thread.
     */
    List<ProcessInfo> appList = new ArrayList();
    private FrameLayout scanAnimLayout;
    private ScanDrawable scanDrawable;
    private View mainContent;
    private TextView tempDes;
    private ValueAnimator scanAnimator;
    private boolean colorFlag;
    private TextView temperatureText;
    /**
     * Always held in Celsius, taken from the "temperature" extra; it stays 0 when there are no
     * extras, which updateTemperatureUi displays as 37.
     */
    private float temperature;
    private TextView coolerText;
    private boolean useFahrenheit;
    private TextView tempUnit;

    private boolean coolingStarted = false;
    /**
     * Starts at 40 Celsius and is reset by updateTemperatureUi to 40 or its Fahrenheit conversion;
     * startScanAnim runs from onCreate before the first onResume, so its first comparison uses 40.
     */
    private float threshold = 40f;

    /**
     * Set when the finger lifts or the gesture is cancelled, so the Y spring's end listener runs
     * coolDown once the button has sprung back to full size.
     */
    private boolean pendingCool;

    private void startSnowAnim() {
        Log.d(TAG, "startSnowAnim: ");
        float density = getResources().getDisplayMetrics().density;
        // Heights are ints, so the gap halves with integer division before the float density term
        // is added: circle 200 px, snow 60 px, density 2 gives 140/2 + 60 + 16 = 146 px above the
        // resting place. Measured heights are 0 before layout, which would leave only the 8 dp.
        float offset = (mCircle.getMeasuredHeight() - mSnow.getMeasuredHeight()) / 2 + mSnow.getMeasuredHeight() + density * 8;
        mSnow.setTranslationY(-offset);
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = animation.getAnimatedFraction();
                // Over 1000 ms the snow slides from -offset down to 0 while turning one full
                // revolution around the Y axis.
                mSnow.setTranslationY((1 - value) * -offset);
                mSnow.setRotationY(value * 360);
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                Log.d(TAG, "onAnimationEnd: " + colorFlag);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The result list is hidden and the snow layout shown as soon as the drop begins.
                mScanResultLayout.setVisibility(View.INVISIBLE);
                mSnowLayout.setVisibility(View.VISIBLE);
            }
        });
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setDuration(1000);
        valueAnimator.start();
    }

    private void startColorAnim() {
        Log.d(TAG, "startColorAnim: ");
        int startColorBlue = getResources().getColor(R.color.blue_start_color);
        int startColorRed = getResources().getColor(R.color.red_start_color);
        int endColorBlue = getResources().getColor(R.color.blue_end_color);
        int endColorRed = getResources().getColor(R.color.red_end_color);

        // Both holders go from red to blue colours over 1200 ms, but only startColor is applied to
        // the root background.
        PropertyValuesHolder mPropertyValuesHolder1 = PropertyValuesHolder.ofObject("startColor", new ArgbEvaluator(), startColorRed, startColorBlue);
        PropertyValuesHolder mPropertyValuesHolder2 = PropertyValuesHolder.ofObject("endColor", new ArgbEvaluator(), endColorRed, endColorBlue);
        final ValueAnimator mValueAnimator = ValueAnimator.ofPropertyValuesHolder(mPropertyValuesHolder1, mPropertyValuesHolder2);
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator mAnimator) {
                int startColor = (int) mAnimator.getAnimatedValue("startColor");
                int endColor = (int) mAnimator.getAnimatedValue("endColor");
                rootView.setBackgroundColor(startColor);
            }
        });
        mValueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                Log.d(TAG, "startColorAnim onAnimationEnd: ");
            }
        });
        mValueAnimator.setDuration(1200);
        mValueAnimator.setInterpolator(new LinearInterpolator());
        mValueAnimator.start();
    }

    private void initViews() {
        scanDrawable = new ScanDrawable();
        scanDrawable.init(this);
        rootView = (FrameLayout) findViewById(R.id.root_view);
        scanAnimLayout = (FrameLayout) findViewById(R.id.scan_anim_layout);
        ((TextView) scanAnimLayout.findViewById(R.id.text)).setCompoundDrawables(null, scanDrawable, null, null);
        mainContent = findViewById(R.id.main_content);
        // Hidden until onScanCompleted swaps it in for the scan layout.
        mainContent.setVisibility(View.GONE);
        tempDes = (TextView) findViewById(R.id.temp_des);
        tempUnit = (TextView) findViewById(R.id.temp_unit);
        coolerText = (TextView) findViewById(R.id.cooler_text);
        // Starts empty; rows arrive only when MainHandler handles message 2.
        adapter = new CpuResultListAdapter(new ArrayList(), this, this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        this.recyclerView = recyclerView;
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new CoolerItemAnimator(this));
        recyclerView.addItemDecoration(new ColorDividerDecoration(getResources(), R.color.cpu_scan_activity_divider_color, R.dimen.cpu_clean_activity_divider_height, 1));
        temperatureText = (TextView) findViewById(R.id.temperature_text);

        // Runs the same steps as coolDown. Touches that the listener below answers with true never
        // reach onTouchEvent, so this fires mainly through performClick, for example from
        // accessibility actions.
        coolerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefsUtil.saveLastCoolTime(getApplicationContext(), System.currentTimeMillis());
                Log.d(TAG, "onNoDoubleClick: ");
                clearApps();
                // The literal 40 matches the Celsius temperature field, whichever unit is
                // displayed.
                if (temperature >= 40f) {
                    startColorAnim();
                }
                EventTracker.logEvent("main_page", "main_page_cooler", "click_cool_down_btn");
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CoolerScanActivity.this.onBackPressed();
            }
        });
        // The 0.5 final position is never used: each touch sets the target before the springs
        // start.
        final SpringAnimation scaleXAnimation = new SpringAnimation(coolerText, DynamicAnimation.SCALE_X, 0.5f);
        final SpringAnimation scaleYAnimation = new SpringAnimation(coolerText, DynamicAnimation.SCALE_Y, 0.5f);
        coolerText.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_DOWN springs both axes toward 0.9 with stiffness 200 and damping ratio
                // 0.5, which overshoots and bounces. If a spring is still moving, the press is
                // left unhandled, so a spring-back already under way still ends with coolDown.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        if (scaleXAnimation.isRunning()) {
                            return false;
                        }
                        scaleXAnimation.getSpring().setStiffness(200f);
                        scaleXAnimation.getSpring().setDampingRatio(0.5f);
                        scaleXAnimation.getSpring().setFinalPosition(0.9f);

                        scaleYAnimation.getSpring().setStiffness(200f);
                        scaleYAnimation.getSpring().setDampingRatio(0.5f);
                        scaleYAnimation.getSpring().setFinalPosition(0.9f);
                    }
                    break;
                    // Moves are consumed without retargeting or restarting the springs.
                    case MotionEvent.ACTION_MOVE: {
                        return true;
                    }
                    // A cancel is treated like a release, so it also triggers coolDown after the
                    // spring-back.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        pendingCool = true;
                        scaleXAnimation.getSpring().setFinalPosition(1f);
                        scaleYAnimation.getSpring().setFinalPosition(1f);
                    }
                    break;
                    default:
                        return false;
                }
                // Starting a spring that is already running only retargets it to the new final
                // position.
                scaleXAnimation.start();
                scaleYAnimation.start();
                return true;
            }
        });

        // Only the Y spring listens, so each release cools once; the end callback also fires when
        // the spring is cancelled, and the canceled flag is not checked.
        scaleYAnimation.addEndListener(new DynamicAnimation.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd(DynamicAnimation dynamicAnimation, boolean canceled, float value, float velocity) {
                if (pendingCool) {
                    pendingCool = false;
                    coolDown();
                }
            }
        });

    }

    /**
     * Stops every selected process and clears the adapter through clearApps, then plays the
     * red-to-blue background fade only at 40 Celsius or above.
     */
    private void coolDown() {
        PrefsUtil.saveLastCoolTime(getApplicationContext(), System.currentTimeMillis());
        Log.d(TAG, "onNoDoubleClick: ");
        clearApps();
        if (temperature >= 40f) {
            startColorAnim();
        }
        EventTracker.logEvent("main_page", "main_page_cooler", "click_cool_down_btn");
    }


    private void startScanAnim() {
        // One pass moves the scan drawable from 0 to 1, speeding up, in 1000 ms; 1000 repeats give
        // 1001 passes, about 17 minutes, unless onScanCompleted cancels it first.
        scanAnimator = ValueAnimator.ofFloat(0, 1);
        scanAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (float) valueAnimator.getAnimatedValue();
                scanDrawable.setProgress(value);
            }
        });
        scanAnimator.setInterpolator(new AccelerateInterpolator());
        scanAnimator.setRepeatCount(1000);
        scanAnimator.setDuration(1000);
        Log.d(TAG, "startAnim: ");
        // When hot, the three-second blue-to-red background fade plays alongside the scan
        // progress.
        if (temperature >= threshold) {
            AnimatorSet animatorSet = new AnimatorSet();
            ValueAnimator coolAnim = createColorAnimator();
            animatorSet.play(coolAnim).with(scanAnimator);
            animatorSet.start();
        } else {
            scanAnimator.start();
        }
    }

    private ValueAnimator createColorAnimator() {
        int startColorBlue = getResources().getColor(R.color.main_bg_color_blue);
        int startColorRed = getResources().getColor(R.color.main_bg_color_red);
        int endColorBlue = getResources().getColor(R.color.main_bg_color_blue);
        int endColorRed = getResources().getColor(R.color.main_bg_color_red);

        // Both holders animate the same blue-to-red pair, and only startColor is applied to the
        // root background.
        PropertyValuesHolder mPropertyValuesHolder1 = PropertyValuesHolder.ofObject("startColor", new ArgbEvaluator(), startColorBlue, startColorRed);
        PropertyValuesHolder mPropertyValuesHolder2 = PropertyValuesHolder.ofObject("endColor", new ArgbEvaluator(), endColorBlue, endColorRed);
        final ValueAnimator mValueAnimator = ValueAnimator.ofPropertyValuesHolder(mPropertyValuesHolder1, mPropertyValuesHolder2);
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator mAnimator) {
                int startColor = (int) mAnimator.getAnimatedValue("startColor");
                int endColor = (int) mAnimator.getAnimatedValue("endColor");
                rootView.setBackgroundColor(startColor);
            }
        });
        mValueAnimator.setDuration(3000);
        mValueAnimator.setInterpolator(new LinearInterpolator());
        return mValueAnimator;
    }

    private List<ProcessInfo> loadProcessList() {
        // Runs on the worker thread; it fills the processList field and returns that same list.
        processList = new ArrayList();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            packageManager = getPackageManager();
            // Each parsed row is read by position: 0 pid, 2 CPU percent, 3 state, 4 thread count,
            // 6 virtual size with a unit letter, 8 user, 9 process name.
            rawRows = MemoryMonitor.parseProcessRunningInfo(MemoryMonitor.runCommandTopN1());
            int rowCount = rawRows.size();
            for (int j = 0; j < rowCount; j++) {
                String[] strings = rawRows.get(j);
                // Rows with no pid are skipped, and so are rows owned by root, radio, system or
                // shell.
                if (strings[0] != null) {
                    if (strings[8].equals("root") || strings[8].equals("radio") || strings[8].equals("system") || strings[8].equals("shell")) {
                        continue;
                    }
                    ApplicationInfo info = null;
                    try {
                        // The process name is looked up as a package name; an unknown name is
                        // merged into an earlier entry rather than listed.
                        info = packageManager.getApplicationInfo(strings[9], 0);
                        if (info == null) {
                            continue;
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        // Not an installed package: add its CPU usage to an already listed process of the same user or name
                        for (int j1 = 0; j1 < processList.size(); j1++) {
                            // Only the first earlier entry with the same user or process name is
                            // credited; if none matches, the row is dropped.
                            if ((processList.get(j1).user.equals(strings[8])) || processList.get(j1).processName.equals(strings[9])) {
                                // A "0%" row still adds 2, otherwise the parsed percent is added,
                                // so "5%" adds 5.
                                if (strings[2].replace("%", "").equals("0")) {
                                    processList.get(j1).cpu += 2;
                                    Log.d(TAG, "doInBackground: list.get(j      ).cpu" + processList.get(j1).cpu);
                                } else {
                                    processList.get(j1).cpu += Integer.valueOf(strings[2].replace("%", ""));
                                    Log.d(TAG, "doInBackground: list.get(j).cpu" + processList.get(j1).cpu);
                                }
                                Log.d(TAG, "doInBackground: list.get(j).cpu" + processList.get(j1).cpu + "name" + processList.get(j1).appName);
                                break;
                            }
                        }
                        continue;
                    }
                    // System apps and this app's own processes are never listed.
                    if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        Log.d(TAG, "checkCpu: isSystem App" + info.processName + info.loadLabel(packageManager));
                        continue;
                    }

                    if (info.processName.contains("tech.renmeto.") || (info.processName.equals(getPackageName()))) {
                        continue;
                    }

                    ProcessInfo processInfo = new ProcessInfo();
                    processInfo.processName = strings[9];
                    processInfo.packageName = info.packageName;
                    processInfo.pid = Integer.parseInt(strings[0]);
                    processInfo.cpu = Integer.valueOf(strings[2].replace("%", ""));
                    processInfo.state = strings[3];
                    processInfo.threadCount = strings[4];
                    // The size becomes bytes-like units from its suffix: "12M" is 12 × 1000 × 1024
                    // = 12288000, "12K" is 12000, "1G" is 1000 × 1024 × 1024. Any other suffix
                    // leaves 0.
                    long vss = 0;
                    if (strings[6].indexOf("M") != -1) {
                        vss = Long.parseLong(strings[6].replace("M", "")) * 1000;
                        vss *= 1024;
                    } else if (strings[6].indexOf("K") != -1) {
                        vss = Long.parseLong(strings[6].replace("K", "")) * 1000;
                    } else if (strings[6].indexOf("G") != -1) {
                        vss = Long.parseLong(strings[6].replace("G", "")) * 1000;
                        vss *= 1024;
                        vss *= 1024;
                    }
                    processInfo.memory = vss;
                    processInfo.user = strings[8];
                    processInfo.appName = info.loadLabel(packageManager).toString();
                    processList.add(processInfo);
                }
            }
        } else {
            // From Android N onward, running services are listed instead of parsed process rows.
            ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> serviceInfos = mActivityManager.getRunningServices(Integer.MAX_VALUE);
            if ((serviceInfos == null) || (serviceInfos.size() == 0)) {
                return processList;
            }
            Iterator<ActivityManager.RunningServiceInfo> iterator = serviceInfos.iterator();
            Random mRandom = new Random();
            Map<String, Object> map = new HashMap<>();
            while (iterator.hasNext()) {
                ProcessInfo item = new ProcessInfo();
                try {
                    ActivityManager.RunningServiceInfo appProcess = iterator.next();
                    // The package is the process name up to the first colon, so "pkg:remote" looks
                    // up "pkg".
                    ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(appProcess.process.split(":")[0], 0);
                    if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        Log.d(TAG, "checkCpu: isSystem App" + applicationInfo.processName + applicationInfo.loadLabel(packageManager));
                        continue;
                    }
                    item.appName = applicationInfo.loadLabel(getPackageManager()).toString();
                    item.processName = appProcess.process;
                    item.packageName = applicationInfo.packageName;
                    // The CPU figure here is a random integer from 0 to 14.
                    item.cpu = mRandom.nextInt(15);
                    if (item.processName.contains("tech.renmeto.") || (item.processName.equals(getPackageName()))) {
                        continue;
                    }
                    // At most 15 entries are kept, deduplicated by app label, with the first
                    // service for a label winning.
                    if (processList.size() < 15 && !map.containsKey(item.appName)) {
                        map.put(item.appName, item);
                        processList.add(item);
                    }
                } catch (Exception e) {

                }
            }
        }
        return processList;
    }

    private void updateTemperatureUi() {
        // The stored Celsius value is only converted for display; 0 is shown as 37 Celsius, or its
        // Fahrenheit conversion, and float text such as "37.0" is shown.
        float temp = temperature;
        useFahrenheit = PrefsUtil.isTempUnitFahrenheit(getApplicationContext());
        String unit;
        if (useFahrenheit) {
            // The threshold goes through the same conversion, so the comparison below stays in one
            // unit.
            threshold = CoolerHelper.celsiusToFahrenheit(40f);
            temp = temp == 0f ? CoolerHelper.celsiusToFahrenheit(37f) : CoolerHelper.celsiusToFahrenheit(temp);
            temperatureText.setText(temp + "");
            unit = "\u02daF ";
        } else {
            threshold = 40f;
            temp = temp == 0f ? 37f : temp;
            temperatureText.setText(temp + "");
            unit = "\u02daC ";
        }
        String temperatureValue = temp + "";
        String des;
        // At or above the threshold the button, text and bottom line turn red with the abnormal
        // text, otherwise blue with the normal text.
        if (temp >= threshold) {
            des = getResources().getString(R.string.cpu_main_unnormal_des);
            coolerText.setTextColor(getResources().getColor(R.color.red_end_color));
            coolerText.setBackgroundResource(R.drawable.btn_red);
            mBottomLine.setBackgroundColor(getResources().getColor(R.color.cooler_bt_btn_bg_red));

        } else {
            des = getResources().getString(R.string.cpu_main_normal_des);
            coolerText.setTextColor(getResources().getColor(R.color.blue_end_color));
            coolerText.setBackgroundResource(R.drawable.optimize_btn_bg);
            mBottomLine.setBackgroundColor(getResources().getColor(R.color.cooler_bt_btn_bg_blue));
        }

        tempDes.setText(des);
        tempUnit.setText(unit);
    }

    @Override
    public void showCoolResult() {
        Log.d(TAG, "openCoolResult: ");
        // The coolingStarted guard lets the result sequence run only once per activity instance.
        if (coolingStarted) {
            return;
        }
        coolingStarted = true;
        if (!destroyed) {
            EventTracker.logEvent("main_page", "main_page_cooler", "cool_down_result");
        }
        // The 50 ms delay goes through the handler, so onDestroy drops it if the activity finishes
        // first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startSnowAnim();
            }
        }, 50);

    }

    private boolean destroyed;

    public void killProcess(String packageName) {
        // Only the package part before a colon is stopped: "pkg:remote" becomes "pkg".
        if (packageName.indexOf(":") != -1) {
            packageName = packageName.split(":")[0];
        }
        try {
            // Tries killBackgroundProcesses first, then the hidden forceStopPackage through
            // reflection. Any exception, such as a missing method or permission, is ignored, so a
            // process may simply keep running.
            activityManager.killBackgroundProcesses(packageName);
            Method method = activityManager.getClass().getDeclaredMethod("forceStopPackage", String.class);
            method.setAccessible(true);
            method.invoke(activityManager, packageName);
        } catch (Exception e) {
        }
    }

    /**
     * Sorts processes by CPU in descending order, so 10 comes before 3; Collections.sort is
     * stable, so ties keep their scan order.
     */
    private class CpuComparator implements Comparator {
        @Override
        public int compare(Object object, Object anotherObject) {
            ProcessInfo process1 = (ProcessInfo) object;
            ProcessInfo process2 = (ProcessInfo) anotherObject;
            if (process1.cpu < process2.cpu) {
                return 1;
            } else if (process1.cpu == process2.cpu) {
                return 0;
            }
            return -1;
        }
    }

    /**
     * Holds only a weak reference, so queued messages do not keep a finished activity alive; a
     * cleared reference drops the message. Messages run on the thread that created the handler,
     * here the main thread in onCreate.
     */
    private static class MainHandler extends Handler {
        private WeakReference<CoolerScanActivity> activityRef;

        public MainHandler(CoolerScanActivity activity) {
            activityRef = new WeakReference<CoolerScanActivity>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            CoolerScanActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (message.what) {
                // scan completed
                case 1: {
                    activity.onScanCompleted(activity.appList);
                }
                break;
                // show the running processes
                case 2: {
                    activity.adapter.addApplications(activity.appList);
                }
                break;
            }
        }
    }

    private Handler handler;
    private boolean enabled = true;
    /**
     * Both lists are written by loadProcessList on the worker thread.
     */
    List<ProcessInfo> processList = null;
    List<String[]> rawRows = null;
    private RecyclerView recyclerView;

    public void onScanCompleted(List<ProcessInfo> appList) {
        Log.d(TAG, "onScanCompleted: --->");
        // With nothing found, the snow animation plays at once and the adapter is never filled;
        // otherwise message 2 fills it 50 ms after the main content appears.
        if (appList.size() == 0) {
            scanAnimator.cancel();
            scanAnimLayout.setVisibility(View.GONE);
            mainContent.setVisibility(View.VISIBLE);
            startSnowAnim();
            return;
        }
        scanAnimator.cancel();
        scanAnimLayout.setVisibility(View.GONE);
        mainContent.setVisibility(View.VISIBLE);
        handler.sendEmptyMessageDelayed(2, 50);
        Log.d(TAG, "onScanCompleted: --->show main content");
    }

    @Override
    public void onSelectionChanged(boolean hasSelection) {
        // The cool button is enabled only while at least one row is selected.
        coolerText.setEnabled(hasSelection);
    }

    public void startScan() {
        startScanAnim();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The old list is emptied before the reference is swapped for the new scan result.
                appList.clear();
                appList = loadProcessList();
                Collections.sort(appList, new CpuComparator());
                Log.d(TAG, "run: size--->" + appList.size());
                // From Android N onward, completion is delayed by 1500 ms; older versions report
                // as soon as the sort finishes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    handler.sendEmptyMessageDelayed(1, 1500);
                } else {
                    handler.sendEmptyMessage(1);
                }
            }
        }).start();
    }

    ActivityManager activityManager = null;
    PackageManager packageManager = null;

    void clearApps() {
        Log.d(TAG, "clearApp: ");
        PrefsUtil.saveLastCoolTime(getApplicationContext(), System.currentTimeMillis());
        int size = appList.size();
        // Walks the list from the end and stops each selected item's process; appList itself is
        // left intact while the adapter is emptied.
        for (int i = size - 1; i >= 0; i--) {
            ProcessInfo item = appList.get(i);
            if (item.selected) {
                killProcess(appList.get(i).processName);
                Log.d(TAG, "clearApp:   " + i);
            }
        }
        adapter.clearApplications();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean);
        ButterKnife.bind(this);
        // The handler must exist before startScan, because the worker thread posts to it.
        handler = new MainHandler(this);
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        packageManager = getPackageManager();
        initViews();
        // The temperature is read before startScan, since startScanAnim compares it with the
        // threshold.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            temperature = extras.getFloat("temperature");
            Log.d(TAG, "onCreate: temp" + temperature + "");
            temperatureText.setText(temperature + "");
        }
        startScan();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        if (handler != null) {
            // A null token removes every pending message and posted runnable, so no scan result or
            // snow animation arrives after destruction.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventTracker.logScreen("screen_cooler_page");
        // Unit and threshold are recomputed on every resume, so a changed unit setting shows on
        // return.
        updateTemperatureUi();
    }
}
