package tech.renmeto.battery;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tech.renmeto.battery.animation.AppUtils;
import tech.renmeto.battery.appinfo.AppInfo;
import tech.renmeto.battery.processinfo.ProcessInfo;
import tech.renmeto.battery.util.CoolerUtils;
import tech.renmeto.battery.view.ColorDividerDecoration;

/**
 * Ranks the running apps by CPU time, highest first. While a worker reads them through
 * AppUtils.getRunningProcessInfo (as the main screen's scan does) the loading circle turns; then
 * the list replaces it. The hide_system_spp row flips the checkbox, which hides the system apps
 * while it is checked. Opened by the main screen's rank tile.
 */
public class AppRankActivity extends BaseActivity {

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.content_view)
    View mContentView;
    @BindView(R.id.loading_layout)
    View mLoadingLayout;
    @BindView(R.id.loading_circle)
    View mLoadingCircle;
    @BindView(R.id.checkbox)
    CheckBox mCheckBox;

    /**
     * Every app the worker read, ranked; only touched on the main thread.
     */
    private final List<AppInfo> mAllApps = new ArrayList<>();
    /**
     * The rows on screen: mAllApps without the system apps while the checkbox is checked.
     */
    private final List<AppInfo> mShownApps = new ArrayList<>();
    private RankAdapter mAdapter;
    private ObjectAnimator mLoadingAnimator;
    /**
     * Carries the worker's result to the main thread; cleared in onDestroy so a late result
     * touches no views.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_rank_layout);
        ButterKnife.bind(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        mAdapter = new RankAdapter(mShownApps);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(
                new ColorDividerDecoration(getResources(), R.color.nf_line_color, R.dimen.notification_line_height, 1));
        startLoadingAnimation();
        loadApps();
    }

    /**
     * One full turn per second, repeating until the list is shown.
     */
    private void startLoadingAnimation() {
        mLoadingAnimator = ObjectAnimator.ofFloat(mLoadingCircle, View.ROTATION, 0, 360);
        mLoadingAnimator.setDuration(1000);
        mLoadingAnimator.setInterpolator(new LinearInterpolator());
        mLoadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mLoadingAnimator.start();
    }

    private void loadApps() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<AppInfo> apps = readRunningApps();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showApps(apps);
                    }
                });
            }
        }).start();
    }

    /**
     * Runs on the worker: turns each running app into an AppInfo whose time is its CPU time and
     * whose description is its share of the listed apps' CPU time, then ranks them highest first.
     */
    private List<AppInfo> readRunningApps() {
        List<ProcessInfo> processes = AppUtils.getRunningProcessInfo(getApplicationContext(), null);
        long totalTime = 0;
        for (ProcessInfo process : processes) {
            totalTime += process.cpuTime;
        }
        List<AppInfo> apps = new ArrayList<>();
        for (ProcessInfo process : processes) {
            AppInfo app = new AppInfo();
            app.icon = CoolerUtils.getAppIcon(process.packageName);
            app.appName = process.appName;
            app.packageName = process.packageName;
            app.processName = process.processName;
            app.system = process.system;
            app.time = process.cpuTime;
            long percent = totalTime == 0 ? 0 : Math.round(process.cpuTime * 100.0 / totalTime);
            app.description = getString(R.string.app_rank_des, String.valueOf(percent));
            apps.add(app);
        }
        // AppInfo's natural order is by time ascending, so the reverse ranks the highest first.
        Collections.sort(apps, Collections.<AppInfo>reverseOrder());
        return apps;
    }

    private void showApps(List<AppInfo> apps) {
        mAllApps.clear();
        mAllApps.addAll(apps);
        filterApps();
        if (mLoadingAnimator != null && mLoadingAnimator.isRunning()) {
            mLoadingAnimator.end();
        }
        mLoadingLayout.setVisibility(View.GONE);
        mContentView.setVisibility(View.VISIBLE);
    }

    /**
     * Refills the shown rows from mAllApps, keeping the rank order.
     */
    private void filterApps() {
        mShownApps.clear();
        for (AppInfo app : mAllApps) {
            if (!mCheckBox.isChecked() || !app.system) {
                mShownApps.add(app);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @OnClick(R.id.hide_system_spp)
    public void hideOrShowSystemApps() {
        mCheckBox.setChecked(!mCheckBox.isChecked());
        filterApps();
    }

    @OnClick(R.id.back)
    public void finishActivity() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        if (mLoadingAnimator != null && mLoadingAnimator.isRunning()) {
            mLoadingAnimator.end();
        }
    }

    /**
     * Shows each ranked app as its icon, name and description.
     */
    static class RankAdapter extends RecyclerView.Adapter<RankAdapter.ViewHolder> {
        private final List<AppInfo> mApps;

        RankAdapter(List<AppInfo> apps) {
            mApps = apps;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.app_rank_item_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            AppInfo app = mApps.get(position);
            holder.appIcon.setImageDrawable(app.icon);
            holder.appName.setText(app.appName);
            holder.appDes.setText(app.description);
        }

        @Override
        public int getItemCount() {
            return mApps.size();
        }

        static class ViewHolder extends RecyclerView.ViewHolder {
            ImageView appIcon;
            TextView appName;
            TextView appDes;

            ViewHolder(View itemView) {
                super(itemView);
                appIcon = (ImageView) itemView.findViewById(R.id.app_icon);
                appName = (TextView) itemView.findViewById(R.id.app_name);
                appDes = (TextView) itemView.findViewById(R.id.app_des);
            }
        }
    }
}
