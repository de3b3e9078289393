/*
 * Screen that lists launchable apps for the notification whitelist. onCreate hides the list behind
 * a spinning loader and starts a background thread. That thread scans the apps, marks the
 * whitelisted ones, sorts them to the top and posts the list as message 1. The main-thread handler
 * copies the list into the adapter's list, hides the loader and shows the list. A mask covers the
 * screen while notification cleaning is disabled in prefs.
 */
package tech.renmeto.battery;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import butterknife.ButterKnife;
import butterknife.OnClick;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tech.renmeto.battery.cleannotification.AppInfo;
import tech.renmeto.battery.cleannotification.LaunchableAppScanner;
import tech.renmeto.battery.cleannotification.NotificationSettingsAdapter;
import tech.renmeto.battery.cleannotification.NotificationWhiteList;
import tech.renmeto.battery.util.PrefsUtil;
import tech.renmeto.battery.view.ColorDividerDecoration;

public class WhiteListActivity extends BaseActivity {

  private RecyclerView rvAppsList;
  private NotificationSettingsAdapter appsAdapter;

  /**
   * The adapter reads this list. It is changed only in the handler, on the main thread.
   */
  private List<AppInfo> appList = new ArrayList<>();
  private FrameLayout flMask;
  private View loadingView;

  private ObjectAnimator loadingAnimator;

  private Handler handler;
  /**
   * Started once in onCreate. A Thread cannot be started twice, so the load runs once per activity
   * instance.
   */
  private Thread dataThread = new Thread(new Runnable() {
    @Override public void run() {
      loadAppList();
    }
  });

  private void initViews() {
    rvAppsList = (RecyclerView) findViewById(R.id.apps_list);
    flMask = (FrameLayout) findViewById(R.id.fl_mask);
    loadingView = findViewById(R.id.loading);
    rvAppsList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
    appsAdapter = new NotificationSettingsAdapter(getApplicationContext(), appList);
    rvAppsList.setAdapter(appsAdapter);
    rvAppsList.addItemDecoration(
        new ColorDividerDecoration(getResources(), R.color.nf_line_color, R.dimen.notification_line_height, 1));

    boolean notificationCleanEnabled = PrefsUtil.isNotificationCleanEnabled(getApplicationContext());
    // The mask is visible only while notification cleaning is off.
    flMask.setVisibility(
        notificationCleanEnabled ? View.GONE : View.VISIBLE
    );

    // Kept hidden until the loaded list arrives, so the empty list never shows under the loader.
    rvAppsList.setVisibility(View.INVISIBLE);
  }

  /**
   * Runs on dataThread and builds the list apart; message 1 carries it to the main thread, which
   * puts it into appList, the list the adapter reads, and refreshes the adapter.
   */
  private void loadAppList() {
    HashSet<AppInfo> launchableApps = LaunchableAppScanner.getLaunchableApps(getApplicationContext());

    final Set<String> whiteSet =
        NotificationWhiteList.getInstance(getApplicationContext()).getWhiteSet();

    // Copied into a list because sorting needs one; the set's iteration order means nothing until
    // the sort.
    List<AppInfo> apps = new ArrayList<>(launchableApps);
    // whitelisted apps are marked for the adapter's star
    for (AppInfo app : apps) {
      app.notificationEnabled = whiteSet.contains(app.packageName);
    }
    // whitelisted apps are sorted to the top
    Collections.sort(apps, new Comparator<AppInfo>() {
      @Override public int compare(AppInfo lhs, AppInfo rhs) {
        if (lhs == null || rhs == null) return 1;
        if (lhs == rhs) return 0;
        try {
          if (lhs.notificationEnabled == rhs.notificationEnabled) return 0;
          return (lhs.notificationEnabled) ? -1 : 1;
        } catch (Exception e) {
          return 0;
        }
      }
    });
    Log.d("NotificationSActivity", "initData: id" + Thread.currentThread().getId());
    // Hands the sorted list to the main thread as msg.obj of message 1.
    handler.obtainMessage(1, apps).sendToTarget();
  }

  private void startLoadingAnimation() {
    // One full turn per second at constant speed, repeating until the handler or onDestroy ends
    // it.
    loadingAnimator =
        ObjectAnimator.ofPropertyValuesHolder(loadingView, PropertyValuesHolder.ofFloat(View.ROTATION, 0, 360));
    loadingAnimator.setDuration(1000);
    loadingAnimator.setInterpolator(new LinearInterpolator());
    loadingAnimator.setRepeatMode(ValueAnimator.RESTART);
    loadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
    loadingAnimator.start();
  }

  @OnClick(R.id.back) public void onBackBtnPressed() {
    onBackPressed();
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_notification_settings_layout);
    ButterKnife.bind(this);
    // Created on the main thread, so its messages are handled there. It must exist before
    // dataThread starts, because the thread posts to it.
    handler = new MessageHandler(this);
    initViews();
    startLoadingAnimation();
    dataThread.start();
  }

  @Override protected void onDestroy() {
    super.onDestroy();

    if (loadingAnimator != null && loadingAnimator.isRunning()) {
      loadingAnimator.end();
    }
    // interrupt() only sets the thread's interrupt flag; loadAppList never checks it.
    dataThread.interrupt();
    if (handler != null) {
      // Drops a loaded list that has been posted but not yet handled.
      handler.removeCallbacksAndMessages(null);
    }
  }

  @Override protected void onResume() {
    super.onResume();
    // Rebinds the list rows each time the screen returns to the foreground.
    appsAdapter.notifyDataSetChanged();
  }

  private class MessageHandler extends Handler {
    /**
     * Holds the activity weakly; messages arriving after it has been collected are ignored.
     */
    private WeakReference<WhiteListActivity> activityRef;

    public MessageHandler(WhiteListActivity activity) {
      activityRef = new WeakReference<>(activity);
    }

    @Override public void handleMessage(Message msg) {
      if (activityRef.get() == null) {
        return;
      }

      if (msg.what == 1) {
        Log.d("NotificationSActivity", "handleMessage: id" + Thread.currentThread().getId());
        appList.clear();
        // The cast matches the List<AppInfo> that loadAppList sends as msg.obj.
        appList.addAll((List<AppInfo>) msg.obj);
        loadingView.setVisibility(View.GONE);
        appsAdapter.notifyDataSetChanged();
        rvAppsList.setVisibility(View.VISIBLE);
        if (loadingAnimator != null && loadingAnimator.isRunning()) {
          loadingAnimator.end();
        }
      }
    }
  }
}
