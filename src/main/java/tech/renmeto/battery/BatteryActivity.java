/*
 * Drives the main battery screen: it shows the charge percent, a matching battery icon, a blinking
 * charge tag and either an estimated usage time or a charging time, and routes menu and tile taps
 * to other screens. Battery data arrives through onBatteryChanged from a BatteryChangeReceiver,
 * and its batteryLevel and charging fields are then read by onResume and the usage-time event
 * handler. When CleanerSettings.shouldOptimize is true at creation, a background thread collects
 * up to 15 running processes outside the notification white list while a 3 s scan bar runs. The
 * bar's end chains showProblemRunnable and then optimizeTextRunnable through the shared handler.
 * Optimizing opens DeepCleanActivity with request code 2, and a RESULT_OK brings the page back to
 * its blue normal state.
 */
package tech.renmeto.battery;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tech.renmeto.battery.processinfo.ProcessInfo;
import tech.renmeto.battery.animation.AppUtils;
import tech.renmeto.battery.animation.CleanerSettings;
import tech.renmeto.battery.cleannotification.NotificationWhiteList;
import tech.renmeto.battery.cooler.helper.CoolerHelper;
import tech.renmeto.battery.cooler.listener.SafeClickListener;
import tech.renmeto.battery.event.model.UsageTimeChangeEvent;
import tech.renmeto.battery.mode.ModeActivity;
import tech.renmeto.battery.power.util.BatteryLevelCalculator;
import tech.renmeto.battery.receiver.BatteryChangeReceiver;
import tech.renmeto.battery.service.BatteryService;
import tech.renmeto.battery.share.ShareDialog;
import tech.renmeto.battery.util.CoolerUtils;
import tech.renmeto.battery.util.DeviceInfo;
import tech.renmeto.battery.util.EventTracker;
import tech.renmeto.battery.util.PrefsUtil;
import tech.renmeto.battery.util.TemperatureManager;
import tech.renmeto.battery.view.BatteryHorizontalProgress;
import tech.renmeto.battery.view.DuoDrawerLayout;
import tech.renmeto.battery.view.MainFrameLayout;
import tech.renmeto.battery.view.particle.BottomBubbleView;

/**
 * Implements BatteryListener so the receiver built in initBatteryReceiver can hand each battery
 * broadcast intent to onBatteryChanged. The bound views are null until ButterKnife.bind runs in
 * onCreate after setContentView, so anything that touches them must come after that point.
 */
public class BatteryActivity extends BaseActivity implements BatteryChangeReceiver.BatteryListener {
    @BindView(R.id.battery_container)
    View mBatteryContainer;
    @BindView(R.id.charge_image)
    View mChargeImage;
    @BindView(R.id.charge)
    View mChargeItem;
    @BindView(R.id.charge_tag)
    ImageView mChargeTag;
    @BindView(R.id.cooler_item)
    View mCooler;
    @BindView(R.id.cooler)
    View mCoolerItem;
    @BindView(R.id.drawer_layout)
    DuoDrawerLayout mDrawer;
    @BindView(R.id.found_problem_des)
    TextView mFoundProblemDes;
    @BindView(R.id.main_home_red_point)
    View mHomeRedPoint;
    @BindView(R.id.iv_battery_progress)
    ImageView mIvBatteryProgress;
    @BindView(R.id.junk_cleaner)
    View mJunkCleanItem;
    @BindView(R.id.menu_junk_cleaner)
    View mJunkCleanMenuItem;
    @BindView(R.id.main_page_tips)
    TextView mMainPageTips;
    @BindView(R.id.mask)
    FrameLayout mMask;
    @BindView(R.id.menu_optimize)
    View mMenuOptimize;
    @BindView(R.id.menu_red_point)
    View mMenuRedPoint;
    @BindView(R.id.menu_white_list)
    View mMenuWhiteList;
    @BindView(R.id.mode_image)
    View mModeImage;
    @BindView(R.id.mode)
    View mModeItem;
    @BindView(R.id.optimize_btn)
    View mOptimizeBtn;
    @BindView(R.id.btn_optimize_container)
    View mOptimizeContainer;
    @BindView(R.id.rank)
    View mRankItem;
    @BindView(R.id.root_view)
    MainFrameLayout mRootView;
    @BindView(R.id.settings)
    View mSettingsItem;
    @BindView(R.id.share)
    View mShare;
    @BindView(R.id.optimize_text)
    TextView mOptimizeText;

    /**
     * True while the time section shows usage (discharge) time. onBatteryChanged sets it false
     * while charging below 100 %, so onResume does not overwrite the charging-time text.
     */
    private boolean showUsageTime = true;
    /**
     * Kept so the blink can be checked for running before starting another one, and ended when
     * charging stops or the activity is destroyed.
     */
    private ObjectAnimator chargeTagAnimator;
    /**
     * The two dialogs are dismissed in onDestroy only when they are non-null and still showing.
     */
    private AlertDialog firstDialog;
    private AlertDialog secondDialog;

    /**
     * Picks one of eleven drawables by upper bound, and the first matching branch wins. For
     * example, 45 passes the 40 test and matches "<= 50", so it gets battery_progress_50. A value
     * of 0 or below gets the 10 image, and 100 or above gets the 100 image.
     */
    private void updateBatteryIcon(int batteryLevel) {
        if (batteryLevel <= 10) {
            mIvBatteryProgress.setImageResource(R.drawable.battery_progress_10);
        } else if (batteryLevel <= 20) {
            mIvBatteryProgress.setImageResource(R.drawable.battery_progress_20);
        } else if (batteryLevel <= 30) {
            mIvBatteryProgress.setImageResource(R.drawable.battery_progress_30);
        } else if (batteryLevel <= 40) {
            mIvBatteryProgress.setImageResource(R.drawable.battery_progress_40);
        } else if (batteryLevel <= 50) {
            mIvBatteryProgress.setImageResource(R.drawable.battery_progress_50);
        } else if (batteryLevel <= 60) {
            mIvBatteryProgress.setImageResource(R.drawable.battery_progress_60);
        } else if (batteryLevel <= 70) {
            mIvBatteryProgress.setImageResource(R.drawable.battery_progress_70);
        } else if (batteryLevel <= 80) {
            mIvBatteryProgress.setImageResource(R.drawable.battery_progress_80);
        } else if (batteryLevel <= 90) {
            mIvBatteryProgress.setImageResource(R.drawable.battery_progress_90);
        } else if (batteryLevel <= 99) {
            mIvBatteryProgress.setImageResource(R.drawable.battery_progress_99);
        } else {
            mIvBatteryProgress.setImageResource(R.drawable.battery_progress_100);
        }
    }
    /**
     * Builds an ACTION_SENDTO mailto intent whose subject is the feedback title string filled with
     * the device details. Any exception thrown while doing so, such as no activity being able to
     * handle the intent, is caught and discarded, so the tap then has no visible effect.
     */
    private void sendFeedbackEmail() {
        try {
            //mail to: email address
            Uri uri = Uri.parse("mailto:feedback@support.example");
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            // set email subject
            String model = DeviceInfo.getModel(getApplicationContext());
            String manufacturer = DeviceInfo.getManufacturer();
            String androidVersion = DeviceInfo.getAndroidVersion();
            // The arguments go in the order model, manufacturer, Android version, and they must
            // match the placeholder order in feedback_email_title.
            intent.putExtra(Intent.EXTRA_SUBJECT, String.format(getResources().getString(R.string.feedback_email_title),
                    model, manufacturer, androidVersion));
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    /**
     * Wires every tap, drawer and press handler on the page, so it must run after
     * ButterKnife.bind. The junk-clean tile, the mask and the menu optimize item use a plain
     * View.OnClickListener. The other items go through SafeClickListener.onSafeClick.
     */
    private void bindClickListeners() {
        mModeItem.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                openModeSettings();
            }
        });
        mChargeItem.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                openChargeHealth();
            }
        });
        mJunkCleanItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openJunkClean();
            }
        });
        mRankItem.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                openAppRank();
            }
        });
        mShare.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                shareApp();
            }
        });
        mCoolerItem.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                openCooler();
            }
        });
        // The cooler tile and the cooler menu item both lead to openCooler.
        mCooler.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                openCooler();
            }
        });
        // Besides opening the junk cleaner, the menu entry hides both red points and stores that
        // it was clicked. onResume reads a red-point preference to keep the points hidden later.
        mJunkCleanMenuItem.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                openJunkClean();
                mHomeRedPoint.setVisibility(View.GONE);
                mMenuRedPoint.setVisibility(View.GONE);
                PrefsUtil.setJunkCleanMenuClicked(getApplicationContext(), true);
            }
        });
        mMenuWhiteList.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                openWhiteList();
            }
        });
        mSettingsItem.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                openSettings();
            }
        });
        // A tap on the mask outside the open side menu closes the menu.
        mMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrawer.isMenuOpen()) {
                    mDrawer.closeMenu();
                }
            }
        });
        // The mask starts fully transparent and does not take taps or focus, so it cannot block
        // the page while the drawer is closed.
        mMask.setAlpha(0f);
        mMask.setClickable(false);
        mMask.setFocusable(false);
        mMask.clearFocus();
        mDrawer.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // slideOffset runs from 0 (closed) to 1 (open), so the mask darkens in step with
                // the drawer. For example, a half-open drawer gives alpha 0.5.
                mMask.setAlpha(slideOffset);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Only once the drawer is fully open does the mask start catching taps.
                // onDrawerClosed reverses this.
                mMask.findFocus();
                mMask.setClickable(true);
                mMask.setFocusable(true);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                mMask.setClickable(false);
                mMask.setFocusable(false);
                mMask.clearFocus();
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        mMenuOptimize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startOptimize();
            }
        });

        // Two springs scale the optimize container on X and Y. Their initial final position of 0.5
        // never takes effect, because each ACTION_DOWN (0.9) and each ACTION_UP or ACTION_CANCEL
        // (1.0) sets a new final position before the springs are started.
        final SpringAnimation scaleXSpring = new SpringAnimation(mOptimizeContainer,
                SpringAnimation.SCALE_X, 0.5f);
        final SpringAnimation scaleYSpring = new SpringAnimation(mOptimizeContainer,
                SpringAnimation.SCALE_Y, 0.5f);

        mOptimizeContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // While the X spring is still bouncing from the previous press, the new
                        // press is declined by returning false. Android then does not deliver the
                        // rest of that gesture to this listener, so no further request can be
                        // queued.
                        if (scaleXSpring.isRunning()) {
                            return false;
                        }
                        // A stiffness of 200 with a damping ratio of 0.5 is under-damped, so the
                        // button overshoots and bounces as it shrinks to 90 % and as it returns to
                        // full size.
                        scaleXSpring.getSpring().setStiffness(200f);
                        scaleXSpring.getSpring().setDampingRatio(0.5f);
                        scaleXSpring.getSpring().setFinalPosition(0.9f);
                        scaleYSpring.getSpring().setStiffness(200f);
                        scaleYSpring.getSpring().setDampingRatio(0.5f);
                        scaleYSpring.getSpring().setFinalPosition(0.9f);
                        break;
                    }
                    // Up sets the request flag, so optimizing starts once the release bounce ends;
                    // a cancelled gesture only releases the button.
                    case MotionEvent.ACTION_UP:
                        optimizeRequested = true;
                    // ACTION_UP has no break, so it falls into this case and both springs head
                    // back to scale 1 whether the gesture ended normally or was cancelled.
                    case MotionEvent.ACTION_CANCEL:
                        scaleXSpring.getSpring().setFinalPosition(1f);
                        scaleYSpring.getSpring().setFinalPosition(1f);
                        break;
                    // Moves are consumed without retargeting the springs, so the button stays
                    // pressed in while the finger slides.
                    case MotionEvent.ACTION_MOVE:
                        return true;
                    default:
                        return false;
                }
                // Both springs start after every DOWN, UP or CANCEL with identical settings, so
                // they move in step.
                scaleXSpring.start();
                scaleYSpring.start();
                return true;
            }
        });
        // The end listener is attached to the Y spring only, so a single release triggers
        // optimizing once rather than twice. The canceled argument is not checked.
        scaleYSpring.addEndListener(new DynamicAnimation.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd(DynamicAnimation animation, boolean canceled,
                    float value, float velocity) {
                // The flag is cleared before startOptimize, so a later spring end, such as after
                // the next press-down bounce, cannot open the cleaner a second time.
                if (optimizeRequested) {
                    optimizeRequested = false;
                    startOptimize();
                }
            }
        });
    }

    private void openWhiteList() {
        Intent intent = new Intent(this, WhiteListActivity.class);
        startActivity(intent);
    }

    /**
     * Set by ACTION_UP in the optimize button's touch handler and consumed by the Y spring's end
     * listener.
     */
    private boolean optimizeRequested;

    /**
     * Runs once from onCreate and grows the button from 95 % to full size over 1 s with an
     * accelerating curve. The scale is set to 0.95 first so the button never shows a frame at full
     * size before the animator begins.
     */
    private void animateOptimizeButton() {
        mOptimizeContainer.setScaleX(0.95f);
        mOptimizeContainer.setScaleY(0.95f);
        ObjectAnimator buttonAnimator = ObjectAnimator.ofPropertyValuesHolder(mOptimizeContainer,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0.95f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.95f, 1f));
        buttonAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        buttonAnimator.setInterpolator(new AccelerateInterpolator());
        buttonAnimator.setDuration(1000);
        buttonAnimator.start();
    }

    /**
     * The charge percent from the latest broadcast. It stays 0 until the first onBatteryChanged,
     * and onResume treats 0 as unknown and skips refreshing the time text.
     */
    private int batteryLevel;
    private boolean charging;

    /**
     * Created in onCreate and unregistered in onDestroy.
     */
    private BatteryChangeReceiver batteryReceiver;

    private void initBatteryReceiver() {
        batteryReceiver = new BatteryChangeReceiver(this, this);
    }

    /**
     * Used from the rate menu item, and any exception from the dialog propagates to the caller.
     */
    private void showRateDialog() {
        RateUsDialog rateDialog = new RateUsDialog(this);
        rateDialog.show();
    }

    /**
     * Used after a successful clean, where any exception from building or showing the dialog is
     * discarded.
     */
    private void showRateDialogSafely() {
        try {
            RateUsDialog rateDialog = new RateUsDialog(this);
            rateDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Blinks the charge tag forever, from opaque to clear and back every 800 ms, unless it already
     * blinks. It is stopped in onBatteryChanged when charging ends and in onDestroy.
     */
    private void startChargeTagAnimation() {
        if (chargeTagAnimator != null && chargeTagAnimator.isRunning()) {
            return;
        }
        chargeTagAnimator = ObjectAnimator.ofPropertyValuesHolder(mChargeTag,
                PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0f));
        chargeTagAnimator.setDuration(800);
        chargeTagAnimator.setRepeatCount(ValueAnimator.INFINITE);
        chargeTagAnimator.setRepeatMode(ValueAnimator.REVERSE);
        chargeTagAnimator.setInterpolator(new LinearInterpolator());
        chargeTagAnimator.start();
    }

    /**
     * Launches the settings screen with the application context after logging the menu event.
     */
    public void openSettings() {
        EventTracker.logEvent("main_page_menu", "menu_catogory_settings");
        Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
        startActivity(intent);
    }

    /**
     * Recomputes everything battery-related from one broadcast: the percent, charging state, text,
     * icon, charge tag, bubbles and time section. EXTRA_LEVEL and EXTRA_SCALE fall back to 0 when
     * absent and are handed to BatteryLevelCalculator.calculatePercent as given.
     */
    @Override
    public void onBatteryChanged(Intent batteryIntent) {
        this.batteryIntent = batteryIntent;
        batteryLevel = BatteryLevelCalculator.calculatePercent(
                batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0),
                batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 0));
        int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
        // A full battery counts as charging, so the tag keeps blinking while the device stays
        // plugged in at 100 %.
        charging = status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL;
        mBatteryProgress.setText(batteryLevel + "%");
        updateBatteryIcon(batteryLevel);

        if (charging) {
            mChargeTag.setVisibility(View.VISIBLE);
            // Starts the blinking once; later broadcasts while charging keep the running animator.
            startChargeTagAnimation();
            // The bubbles run during charging only when no optimization is pending, so they stay
            // off while the scan and problem view are in use.
            if (!CleanerSettings.shouldOptimize(getApplicationContext())) {
                bubbleView.startAnimation();
            }
        } else {
            // When charging stops, the tag is hidden, its blink is ended and the bubbles are
            // stopped, so a later plug-in starts a fresh animator.
            mChargeTag.setVisibility(View.GONE);
            if (chargeTagAnimator != null && chargeTagAnimator.isRunning()) {
                chargeTagAnimator.end();
            }
            bubbleView.stopAnimation();
        }

        // Both strings come from separate estimateUsageTime calls for the same level and are shown
        // only in the discharge branch below.
        String hour = CoolerUtils.formatHours(CoolerUtils.estimateUsageTime(getApplicationContext(), batteryLevel));
        String minutes = CoolerUtils.formatMinutes(CoolerUtils.estimateUsageTime(getApplicationContext(), batteryLevel));
        // For example, charging at 80 % shows the charging-time label with the calculator's hours
        // and minutes. Charging at 100 % falls to the else branch and shows usage time.
        // Discharging at 80 % also shows usage time, and showUsageTime becomes true.
        if (charging && batteryLevel != 100) {
            //charging
            showUsageTime = false;
            mUsageTimeDes.setText(getResources().getString(R.string.charging_time));
            mTimeLeftHourValue.setText(BatteryLevelCalculator.getChargeTimeHours(getApplicationContext(), batteryIntent, batteryLevel));
            mTimeLeftMinutesValue.setText(BatteryLevelCalculator.getChargeTimeMinutes(getApplicationContext(), batteryIntent, batteryLevel));

        } else {
            //discharge
            showUsageTime = true;
            mUsageTimeDes.setText(getResources().getString(R.string.usage_time));
            mTimeLeftHourValue.setText(hour);
            mTimeLeftMinutesValue.setText(minutes);
        }
    }

    /**
     * The most recent battery broadcast, stored at the top of onBatteryChanged.
     */
    private Intent batteryIntent;

    /**
     * A BaseActivity hook that this screen leaves empty.
     */
    @Override
    protected void onContentReady() {

    }

    public void shareApp() {
        EventTracker.logEvent("menu_catogory", "menu_catogory_share");
        ShareDialog dialog = new ShareDialog(this);
        dialog.show();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is added here and in openModeSettings, but not for the other screens
     * opened from this page.
     */
    public void openAppRank() {
        EventTracker.logEvent("main_page", "main_page_rank");
        Intent intent = new Intent(this, AppRankActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void openJunkClean() {
        EventTracker.logEvent("main_page", "main_page_cleaner");
        Intent intent = new Intent(this, JunkFileCleanActivity.class);
        startActivity(intent);
    }

    /**
     * The clicked flag is stored before the mode screen opens.
     */
    public void openModeSettings() {
        PrefsUtil.setModeClicked(getApplicationContext(), true);
        EventTracker.logEvent("main_page", "main_page_mode");
        Intent intent = new Intent(this, ModeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void openChargeHealth() {
        EventTracker.logEvent("main_page", "main_page_charge");
        Log.d("MainActivityNew", "onChargeClicked: ");
        Intent intent = new Intent(this, HealthyChargeActivity.class);
        startActivity(intent);
    }

    /**
     * Launches the cooler through CoolerHelper with the application context, then stores that the
     * cooler was clicked.
     */
    public void openCooler() {
        Log.d("MainActivityNew", "onCoolerClicked: ");
        EventTracker.logEvent("main_page", "main_page_cooler");
        CoolerHelper.launch(getApplicationContext());
        PrefsUtil.setCoolerClicked(getApplicationContext(), true);
    }

    /**
     * Increments the stored optimize count, then opens the cleaner with request code 2, which
     * onActivityResult matches. bgShouldAnim is true whenever the root background is not the blue
     * main color, for example after the page turned red.
     */
    public void startOptimize() {
        PrefsUtil.setOptimizeCount(getApplicationContext(), PrefsUtil.getOptimizeCount(getApplicationContext()) + 1);
        EventTracker.logEvent("main_page", "main_page_optimize");
        Intent intent = new Intent(this, DeepCleanActivity.class);
        intent.putExtra("bgShouldAnim", mRootView.getBgColor() != getResources().getColor(R.color.main_bg_color_blue));
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful clean returns the page to the blue background with the battery and
        // usage-time views showing, and hides the problem and app-description views.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            mRootView.setBgColor(getResources().getColor(R.color.main_bg_color_blue));
            mAppConsumePowerContainer.setVisibility(View.GONE);
            mUsageTimeContainer.setVisibility(View.VISIBLE);
            mUsageTimeContainer.setAlpha(1.0f);
            mBatteryContainer.setVisibility(View.VISIBLE);
            mProblemContainer.setVisibility(View.GONE);

            // The "time" extra defaults to 0 when absent, and 0 suppresses the rate prompt. The
            // stored show count is raised before the prompt appears, so with a count of 0 the
            // prompt shows once and later results skip it.
            elapsedTime = data.getFloatExtra("time", 0f);
            if (elapsedTime != 0 && !PrefsUtil.isRated(getApplicationContext())
                    && PrefsUtil.getRateDialogShowCount(getApplicationContext()) < 1) {
                PrefsUtil.setRateDialogShowCount(getApplicationContext(),
                        PrefsUtil.getRateDialogShowCount(getApplicationContext()) + 1);
                showRateDialogSafely();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The hamburger button (R.id.menu) opens the side menu at the start edge.
     */
    @OnClick(R.id.menu)
    public void onClickMenuHamburger() {
        mDrawer.openMenu(Gravity.START);
    }

    /**
     * A "start" extra of clean, charge, cooler or mode first opens that screen. The main page is
     * still built behind it. Only the clean path logs a notification event. The cooler path
     * refreshes the temperature before passing it along. Any other value, or none, opens nothing
     * extra.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String startFrom = getIntent().getStringExtra("start");
        Log.d(TAG, "start from: " + startFrom);
        if ("clean".equals(getIntent().getStringExtra("start"))) {
            Log.d(TAG, "onCreate: ");
            EventTracker.logEvent("notification", "notification_clean");
            Intent intent = new Intent(getApplicationContext(), DeepCleanActivity.class);
            startActivity(intent);
        } else if ("charge".equals(getIntent().getStringExtra("start"))) {
            Log.d(TAG, "onCreate: ");
            Intent intent = new Intent(getApplicationContext(), HealthyChargeActivity.class);
            startActivity(intent);
        } else if ("cooler".equals(getIntent().getStringExtra("start"))) {
            Log.d(TAG, "onCreate: ");
            Intent intent = new Intent(getApplicationContext(), CoolerScanActivity.class);
            TemperatureManager.getInstance(getApplicationContext()).refresh();
            intent.putExtra("temperature", TemperatureManager.getInstance(getApplicationContext()).getTemperature());
            startActivity(intent);
        } else if ("mode".equals(getIntent().getStringExtra("start"))) {
            Intent intent = new Intent(getApplicationContext(), ModeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        // Layout, binding, the handler and the receiver must all exist before bindClickListeners
        // and the scan code below use them.
        setContentView(R.layout.activity_main_new_two);
        ButterKnife.bind(this);
        // A single handler instance carries the scan result, progress and problem chain back to
        // the main thread. onDestroy clears every callback it holds.
        handler = new ActivityHandler(this);
        BatteryService.start(getApplicationContext());
        initBatteryReceiver();

        bindClickListeners();
        PrefsUtil.setMainPageFlag(getApplicationContext(), false);
        // With an optimization pending, the page switches to scanning. The usage section hides and
        // the bar starts at 0.5. The progress animation begins 300 ms later, while the process
        // scan runs on a new thread at the same time.
        if (CleanerSettings.shouldOptimize(getApplicationContext())) {
            mOptimizeText.setText(R.string.scaning);
            mUsageTimeContainer.setVisibility(View.GONE);
            mScanProgress.setVisibility(View.VISIBLE);
            mScanProgress.setProgress(0.5f);
            handler.postDelayed(progressRunnable, 300);
            new Thread(scanRunnable).start();
        }
        // Fills the time text using whatever batteryLevel holds at this point in onCreate.
        String hour = CoolerUtils.formatHours(CoolerUtils.estimateUsageTime(getApplicationContext(), batteryLevel));
        String minutes = CoolerUtils.formatMinutes(CoolerUtils.estimateUsageTime(getApplicationContext(), batteryLevel));
        mTimeLeftHourValue.setText(hour);
        mTimeLeftMinutesValue.setText(minutes);
        animateOptimizeButton();
    }

    /**
     * Undoes what onCreate started: the battery receiver, dialogs, bubbles, the charge tag blink,
     * the scan bar and any posted runnables. Removing callbacks stops the delayed scan and problem
     * chain from touching a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        batteryReceiver.unregister();

        if (firstDialog != null && firstDialog.isShowing()) {
            firstDialog.dismiss();
        }

        if (secondDialog != null && secondDialog.isShowing()) {
            secondDialog.dismiss();
        }
        bubbleView.stopAnimation();
        if (chargeTagAnimator != null && chargeTagAnimator.isRunning()) {
            chargeTagAnimator.end();
        }
        // Cancelling the scan bar posts the problem reveal, which the line below removes again.
        if (scanProgressAnimator != null) {
            scanProgressAnimator.cancel();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @OnClick(R.id.feedback)
    public void onFeedbackItemClicked() {
        EventTracker.logEvent("main_page_menu", "menu_catogory_feedback");
        sendFeedbackEmail();
    }

    /**
     * Handles the same "start" routes as onCreate for an activity instance that already exists,
     * without logging the notification event and without rebuilding the page.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent: " + intent.getStringExtra("start"));
        if ("clean".equals(intent.getStringExtra("start"))) {
            Intent screenIntent = new Intent(getApplicationContext(), DeepCleanActivity.class);
            startActivity(screenIntent);
        } else if ("charge".equals(intent.getStringExtra("start"))) {
            Intent screenIntent = new Intent(getApplicationContext(), HealthyChargeActivity.class);
            startActivity(screenIntent);
        } else if ("cooler".equals(intent.getStringExtra("start"))) {
            Log.d(TAG, "onNewIntent: cooler CPU scan ");
            Intent screenIntent = new Intent(getApplicationContext(), CoolerScanActivity.class);
            TemperatureManager.getInstance(getApplicationContext()).refresh();
            screenIntent.putExtra("temperature", TemperatureManager.getInstance(getApplicationContext()).getTemperature());
            startActivity(screenIntent);
        } else if ("mode".equals(intent.getStringExtra("start"))) {
            Intent screenIntent = new Intent(getApplicationContext(), ModeActivity.class);
            screenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(screenIntent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @OnClick(R.id.rate)
    public void onRateItemClicked() {
        EventTracker.logEvent("main_page_menu", "menu_catogory_rate");
        showRateDialog();
    }

    /**
     * Runs on the main thread, and the estimate is refreshed only while discharging so that a
     * shown charging time is not replaced.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveUsageTimeChangeEvent(UsageTimeChangeEvent event) {
        if (!charging) {
            String hour = CoolerUtils.formatHours(CoolerUtils.estimateUsageTime(getApplicationContext(), batteryLevel));
            String minutes = CoolerUtils.formatMinutes(CoolerUtils.estimateUsageTime(getApplicationContext(), batteryLevel));
            mTimeLeftHourValue.setText(hour);
            mTimeLeftMinutesValue.setText(minutes);
        }
    }

    /**
     * Refreshes the usage estimate only when usage time is on screen and a battery level is known.
     * With no optimization pending, it forces the blue normal layout, for example after returning
     * from another screen. It also hides the red points when the preference says so.
     */
    @Override
    protected void onResume() {
        super.onResume();
        EventTracker.logScreen("screen_main_page");
        if (showUsageTime && batteryLevel != 0) {
            mUsageTimeDes.setText(R.string.usage_time);
            String hour = CoolerUtils.formatHours(CoolerUtils.estimateUsageTime(getApplicationContext(), batteryLevel));
            String minutes = CoolerUtils.formatMinutes(CoolerUtils.estimateUsageTime(getApplicationContext(), batteryLevel));
            mTimeLeftHourValue.setText(hour);
            mTimeLeftMinutesValue.setText(minutes);
        }
        if (!CleanerSettings.shouldOptimize(getApplicationContext())) {
            mRootView.setBgColor(getResources().getColor(R.color.main_bg_color_blue));
            mOptimizeText.setTextColor(getResources().getColor(R.color.main_bg_color_blue));
            mAppConsumePowerContainer.setVisibility(View.GONE);
            mUsageTimeContainer.setVisibility(View.VISIBLE);
            mUsageTimeContainer.setAlpha(1.0f);

            mProblemContainer.setVisibility(View.GONE);
            mBatteryContainer.setVisibility(View.VISIBLE);
            mBatteryContainer.setAlpha(1.0f);
        }
        if (PrefsUtil.isRedPointHidden(getApplicationContext())) {
            mHomeRedPoint.setVisibility(View.GONE);
            mMenuRedPoint.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the activity through a WeakReference and returns early once the activity has been
     * collected. Posted Runnables run through their own callback rather than handleMessage, so the
     * runnables posted on this page are handled without reaching this method.
     */
    private class ActivityHandler extends Handler {
        private WeakReference<BatteryActivity> activityRef;

        public ActivityHandler(BatteryActivity activity) {
            this.activityRef = new WeakReference<BatteryActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BatteryActivity batteryActivity = activityRef.get();
            if (batteryActivity == null) {
                return;
            }
        }

    }

    /**
     * The last "time" value from a successful clean result, and 0 means none was reported.
     */
    private float elapsedTime;


    private final String TAG = "MainActivityNew";

    @BindView(R.id.scan_progress)
    BatteryHorizontalProgress mScanProgress;

    @BindView(R.id.find_problem_container)
    View mProblemContainer;
    @BindView(R.id.usage_time_container)
    View mUsageTimeContainer;
    @BindView(R.id.find_apps_consume_power_container)
    View mAppConsumePowerContainer;
    @BindView(R.id.tv_battery_progress)
    TextView mBatteryProgress;
    @BindView(R.id.left_time_hour_value)
    TextView mTimeLeftHourValue;
    @BindView(R.id.left_time_mins_value)
    TextView mTimeLeftMinutesValue;
    @BindView(R.id.time_left_des)
    TextView mUsageTimeDes;
    @BindView(R.id.bubble_view)
    BottomBubbleView bubbleView;

    private boolean firstRun = true;
    private Handler handler;
    private float startPercent = 37f;
    /**
     * Kept so onDestroy can cancel the running scan bar.
     */
    private ValueAnimator scanProgressAnimator;
    /**
     * Runs a 3 s animator from 0 to 1 with AccelerateInterpolator(0.5), whose factor below 1 gives
     * a gentler speed-up. Each frame sets the bar to fraction × 100 − 0.5, so the bar reads −0.5
     * at the start, 49.5 at fraction 0.5 and 99.5 at the end. The end listener posts
     * showProblemRunnable.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            final ValueAnimator animator = ObjectAnimator.ofFloat(0f, 1f);
            scanProgressAnimator = animator;
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = animation.getAnimatedFraction();
                    mScanProgress.setProgress(
                            fraction * 100f - 0.5f);
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    handler.post(showProblemRunnable);
                }
            });
            animator.setDuration(3000).setInterpolator(new AccelerateInterpolator(0.5f));
            animator.start();
        }
    };

    /**
     * Written by the scan thread and read by main-thread runnables for the count text and logging,
     * and capped at 15 entries.
     */
    private List<ProcessInfo> problemApps = new ArrayList<ProcessInfo>();

    /**
     * Runs on the thread started in onCreate. The white-list set is read once, then every reported
     * process whose package is not in it is added until 15 are held. For example, with 20 such
     * processes only the first 15 reported are kept.
     */
    private Runnable scanRunnable = new Runnable() {
        @Override
        public void run() {
            final Set<String> whiteSet = NotificationWhiteList.getInstance(getApplicationContext()).getWhiteSet();
            AppUtils.getRunningProcessInfo(getApplicationContext(), new AppUtils.Callback() {
                @Override
                public void onProcessInfo(ProcessInfo process) {
                    if (problemApps.size() < 15 &&
                            !whiteSet.contains(process.packageName)) {
                        Log.d(TAG, "scanApp: percent-->" + batteryLevel);
                        problemApps.add(process);
                    }
                }
            });
            Log.d(TAG, "run: " + problemApps.size());
            // The count text is posted to the main thread because views may be changed only there,
            // and it is posted only after getRunningProcessInfo returns.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mFoundProblemDes.setText(problemApps.size() + " "
                            + getResources().getString(R.string.scan_memory));
                }
            });
        }
    };

    /**
     * Fades the background and the optimize text from blue to red over 3 s at a steady rate, then
     * posts showProblemRunnable.
     */
    private Runnable colorRunnable = new Runnable() {
        @Override
        public void run() {
            final int startColor = getResources().getColor(R.color.main_bg_color_blue);
            final int endColor = getResources().getColor(R.color.main_bg_color_red);
            ValueAnimator valueAnimator = ValueAnimator.ofPropertyValuesHolder(PropertyValuesHolder.ofObject("startColor", new ArgbEvaluator(), startColor,
                    endColor));
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The name passed to getAnimatedValue must match the "startColor" label given
                    // to the PropertyValuesHolder. ArgbEvaluator blends each colour channel
                    // separately.
                    int color = (int) animation.getAnimatedValue("startColor");
                    mRootView.setBgColor(color);
                    mOptimizeText.setTextColor(color);
                }
            });
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    handler.post(showProblemRunnable);
                }
            });
            valueAnimator.setDuration(3000).setInterpolator(new LinearInterpolator());
            valueAnimator.start();
        }
    };

    /**
     * Swaps the battery view for the problem view. The battery animator resource is inflated twice
     * because one Animator drives only one target, here the battery container and the scan bar.
     * The problem container's animator plays together with a 400 ms fade and slide-down of the app
     * description. When the main set ends, optimizeTextRunnable is posted after 100 ms.
     */
    private Runnable showProblemRunnable = new Runnable() {
        @Override
        public void run() {
            Animator batteryAnim = AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.main_page_battery_anim);
            batteryAnim.setTarget(mBatteryContainer);
            batteryAnim.setDuration(200);
            batteryAnim.start();
            Animator progressAnim = AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.main_page_battery_anim);
            progressAnim.setTarget(mScanProgress);
            progressAnim.setDuration(200);
            progressAnim.start();

            AnimatorSet batteryAnimatorSet = new AnimatorSet();
            batteryAnimatorSet.playTogether(batteryAnim, progressAnim);
            Animator problemAnim = AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.main_page_found_problem_anim);
            problemAnim.setTarget(mProblemContainer);
            problemAnim.setDuration(200);
            final float density = getResources().getDisplayMetrics().density;

            mAppConsumePowerContainer.setAlpha(0f);
            // The offset is 16 dp upward in pixels. With density 3 it is −48 px, and the update
            // listener shrinks it to −24 px at fraction 0.5 and to 0 at the end.
            mAppConsumePowerContainer.setTranslationY(0 - 16 * density);
            ValueAnimator appDesAnim = ValueAnimator.ofFloat(0f, 1f);
            appDesAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = animation.getAnimatedFraction();
                    mAppConsumePowerContainer.setAlpha(fraction);
                    mAppConsumePowerContainer.setTranslationY(-16 * density * (1f - fraction));
                }
            });
            appDesAnim.setDuration(400);

            AnimatorSet problemAnimatorSet = new AnimatorSet();
            problemAnimatorSet.play(problemAnim).with(appDesAnim);

            AnimatorSet mainAnimatorSet = new AnimatorSet();
            mainAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    handler.postDelayed(optimizeTextRunnable, 100);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    Log.d(TAG, "onAnimationStart: " + problemApps.size());
                    // Visibility changes when the main set starts: battery and usage time are
                    // hidden, and the problem container and app description appear transparent and
                    // offset, so the animators reveal them from there.
                    mBatteryContainer.setVisibility(View.GONE);
                    mUsageTimeContainer.setVisibility(View.GONE);
                    mAppConsumePowerContainer.setAlpha(0f);
                    mAppConsumePowerContainer.setVisibility(View.VISIBLE);
                    mAppConsumePowerContainer.setTranslationY(-16 * density);
                    mProblemContainer.setVisibility(View.VISIBLE);
                }
            });
            mainAnimatorSet.play(batteryAnimatorSet).with(problemAnimatorSet);
            mainAnimatorSet.start();
        }
    };

    /**
     * Switches the button text to "optimize" and fades it in with the show-in animator over 600
     * ms. When that ends, a pulse is posted that scales the button through eight keyframes in 600
     * ms, about 86 ms per step (600 / 7). The scale dips to 0.94 and peaks at 1.05 before settling
     * at 1.
     */
    private Runnable optimizeTextRunnable = new Runnable() {
        @Override
        public void run() {
            mOptimizeText.setText(R.string.optimize);
            mOptimizeText.setAlpha(0f);
            Animator showOptimizeTextAnimator = AnimatorInflater.loadAnimator(getApplicationContext(),
                    R.animator.main_activity_optimize_show_in);
            showOptimizeTextAnimator.setTarget(mOptimizeText);
            showOptimizeTextAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            PropertyValuesHolder[] scaleHolders = {
                                    PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.04f, 1.01f, 0.94f, 1.0f, 1.05f, 1.05f, 1.0f),
                                    PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.04f, 1.01f, 0.94f, 1.0f, 1.05f, 1.05f, 1.0f)};
                            ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(mOptimizeContainer, scaleHolders);
                            objectAnimator.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                }
                            });
                            objectAnimator.setInterpolator(new AccelerateInterpolator());
                            objectAnimator.setDuration(600);
                            objectAnimator.start();
                        }
                    });
                }
            });
            showOptimizeTextAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            showOptimizeTextAnimator.setDuration(600);
            showOptimizeTextAnimator.start();
        }
    };
}
