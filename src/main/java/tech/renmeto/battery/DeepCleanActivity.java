/*
 * Runs the battery optimize screen. A timed loading bar plays while a background scan collects up
 * to 15 running apps that are not whitelisted into a checklist, and their estimated saved minutes
 * feed the button and result texts. The button leads to one of three things: the accessibility
 * prompt, an overlay walk that opens each selected app's system details page, or a rotating-icon
 * walk over the same apps. Both walks end in clearApps, whose row-removal animation leads to
 * showResult. The steps are chained through numbered messages on one Handler, with mScanIndex as
 * the shared cursor over mApps, while mAnimFinished, mScanComplete and mResultShown make the
 * result appear once, after both loading and scan end.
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
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.appevents.AppEventsLogger;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import tech.renmeto.battery.processinfo.ProcessInfo;
import tech.renmeto.battery.animation.AppUtils;
import tech.renmeto.battery.animation.CleanerSettings;
import tech.renmeto.battery.animation.FadeItemAnimator;
import tech.renmeto.battery.cleannotification.NotificationWhiteList;
import tech.renmeto.battery.cooler.listener.SafeClickListener;
import tech.renmeto.battery.newclean.DeepCleanAdapter;
import tech.renmeto.battery.newclean.DeepCleanItemAnimator;
import tech.renmeto.battery.newclean.SettingAbService;
import tech.renmeto.battery.power.util.BatteryLevelCalculator;
import tech.renmeto.battery.util.CoolerUtils;
import tech.renmeto.battery.util.EventTracker;
import tech.renmeto.battery.util.PermissionUtil;
import tech.renmeto.battery.util.PrefsUtil;
import tech.renmeto.battery.view.BatteryHorizontalProgress;
import tech.renmeto.battery.view.ColorDividerDecoration;
import tech.renmeto.battery.view.CustomFrameLayoutTwo;
import tech.renmeto.battery.windowmanager.DeepCleanAnimView;
import tech.renmeto.battery.windowmanager.DeepCleanOverlay;
import tech.renmeto.battery.windowmanager.KeyWatcherBroadcastReceiver;

/**
 * Listens for four callbacks: adapter check toggles, the end of the list-clearing item animation,
 * each step of the rotating animation view, and each step of the overlay.
 */
public class DeepCleanActivity extends BaseActivity implements DeepCleanAdapter.OnItemCheckedListener, DeepCleanItemAnimator.AnimationFinishListener, DeepCleanAnimView.NormalCleanListener, DeepCleanOverlay.AnimEndListener {
    @BindView(R.id.root_view)
    CustomFrameLayoutTwo mRootView;
    @BindView(R.id.recyclerView)
    RecyclerView mRvApps;
    @BindView(R.id.loading_view)
    BatteryHorizontalProgress mLoadingView;
    @BindView(R.id.open_access_dialog)
    View mAccessDialog;
    @BindView(R.id.btn_switch)
    ImageView mDeepCleanSwitch;
    @BindView(R.id.recycler_view_container)
    View mLlContainer;
    @BindView(R.id.head_container_one)
    View mHeadContainerOne;
    @BindView(R.id.head_container_two)
    View mHeadContainerTwo;
    @BindView(R.id.top_loading_dots)
    ImageView mTopDots;
    @BindView(R.id.ic_clean_done)
    ImageView mCleanResultDone;
    @BindView(R.id.ic_clean_des)
    LinearLayout mCleanResultDes;
    @BindView(R.id.memory_clean_result_layout)
    View mResultLayout;
    @BindView(R.id.deep_clean_switch_container)
    View mSwitchContainer;
    @BindView(R.id.des_container)
    View mDesContainer;
    @BindView(R.id.deep_clean_anim_layout)
    DeepCleanAnimView mDeepCleanAnimView;
    @BindView(R.id.protection_list)
    View mProtectionList;
    @BindView(R.id.clean_content)
    View mCleanContent;
    @BindView(R.id.mask)
    View mMask;
    @BindView(R.id.apps_size)
    TextView mTvAppsSize;
    @BindView(R.id.tv_result_des)
    TextView mResultDes;
    @BindView(R.id.result_usage_time_hour_value)
    TextView mResultUsageHour;
    @BindView(R.id.result_usage_time_minutes_value)
    TextView mResultUsageMins;
    @BindView(R.id.time_left_container)
    LinearLayout mTimeLeftContainer;
    @BindView(R.id.extended_mins_value)
    TextView mExtendedMinsTv;
    @BindView(R.id.extended_container)
    LinearLayout mExtendedContainer;
    @BindView(R.id.bottom_lin)
    View mBottomLine;
    @BindView(R.id.btn_text)
    TextView mBtnText;
    @BindView(R.id.ic_clean_done_two)
    ImageView mCleanResultDoneTwo;
    /**
     * Offsets filled by computeAnimTargets and applied as a growing fraction by
     * createResultAnimator to slide the done icon and description to their end spots.
     */
    private float mDoneTranslateX;
    private float mDoneTranslateY;
    private float mDesTranslateX;
    private float mDesTranslateY;
    @BindView(R.id.enable_btn)
    View mAccessDialogEnableBtn;
    /**
     * showResult uses mAdLoaded to choose whether the slide from createResultAnimator follows the
     * result play; mAdShown gates saveCleanResult and the event logged when that slide starts.
     */
    private boolean mAdLoaded;
    private boolean mAdShown;

    private String TAG = "DeepCleanActivity";
    /**
     * Guards startLoadingAnimation so it runs on the first layout pass only.
     */
    private boolean mGlobalLayoutDone;
    /**
     * Reused buffers for getLocationOnScreen in computeAnimTargets.
     */
    private int[] mDoneLocation = new int[2];
    private int[] mDesLocation = new int[2];
    /**
     * Final scales of the done icon and description in the result slide; 0.48 shrinks a 100px icon
     * to 48px.
     */
    private float mDoneEndScale = 0.48f;
    private float mDesEndScale = 0.8f;
    private DeepCleanAdapter mAdapter;
    private boolean mBgAnimEnabled;
    private boolean mFirstRun = true;
    private Handler mHandler;
    private DeepCleanOverlay mWindowHelper;
    /**
     * Apps found by the scan, at most 15, in adapter order; onItemChecked and both walks index
     * into it, and each entry's selected flag decides whether it is cleaned.
     */
    private List<ProcessInfo> mApps = new ArrayList<>();
    /**
     * Set when the loading bar ends. Together with mScanComplete, it lets whichever of the two
     * finishes last show the result when the list is empty.
     */
    private volatile boolean mAnimFinished;
    private KeyWatcherBroadcastReceiver mKeyWatcher;
    private volatile boolean mScanComplete;
    /**
     * Estimated minutes gained, summed per selected app from mBatteryFactor; shown rounded on the
     * button and result, and added to the stored usage time.
     */
    private float mSavedMinutes;
    private BatteryReceiver mBatteryReceiver;
    /**
     * Set by BatteryReceiver (first from the sticky battery intent when it registers); while it is
     * 0 every app adds nothing to mSavedMinutes.
     */
    private int mBatteryFactor;
    /**
     * Makes showResult run once even though the loading end, the scan end and the list animation
     * can all call it.
     */
    private boolean mResultShown;
    private boolean mDeepCleanEnabled;
    private AnimationDrawable mDotsDrawable;
    /**
     * Set on finger release of either spring button and cleared by the first spring end listener
     * that sees it, so one release triggers one action.
     */
    private boolean mPendingStart;
    /**
     * True when some activity handles the accessibility settings action; without it the switch
     * stays hidden and tryEnableDeepClean never starts the deep clean.
     */
    private boolean mAccessibilityAvailable;
    /**
     * Marks that the prompt was shown or the user was sent to accessibility settings, so
     * tryEnableDeepClean won't prompt again and onResume can finish enabling deep clean.
     */
    private boolean mAwaitingAccessibility;

    private Runnable mRedBlueLoop = new Runnable() {
        @Override
        public void run() {
            final int blueColor = getResources().getColor(R.color.main_bg_color_blue);
            final int redColor = getResources().getColor(R.color.main_bg_color_red);
            final int blueColorEnd = getResources().getColor(R.color.main_bg_color_blue);
            final int redColorEnd = getResources().getColor(R.color.main_bg_color_red);
            ValueAnimator objectAnimator = ValueAnimator.ofPropertyValuesHolder(PropertyValuesHolder.ofObject(
                    "startColor", new ArgbEvaluator(), Integer.valueOf(redColor), Integer.valueOf(blueColor)),
                    PropertyValuesHolder.ofObject("endColor", new ArgbEvaluator(), Integer.valueOf(redColorEnd), Integer.valueOf(blueColorEnd)));
            objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int startColor = (Integer) animation.getAnimatedValue("startColor");
                    int endColor = (Integer) animation.getAnimatedValue("endColor");
                    mRootView.setGradientColors(startColor, endColor);
                }
            });
            objectAnimator.setDuration(1200);
            objectAnimator.setInterpolator(new LinearInterpolator());
            objectAnimator.start();
        }
    };

    /**
     * Called on the scan thread; posts each app to the main thread with a delay that grows with
     * the list. Right after the first app is added the delay is 1*100+200 = 300ms, after the fifth
     * 700ms, so rows appear one by one. The count text reads mApps.size() when the post runs, not
     * when it was queued, and nothing is posted with deep clean disabled.
     */
    private void queueAppCheck(final ProcessInfo info) {
        if (mDeepCleanEnabled) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mTvAppsSize.setText(mApps.size() + "");
                    mAdapter.addApplication(info);
                }
            }, mApps.size() * 100 + 200);
        }
    }

    /**
     * Opens the system app info page for the package. onEnd calls it for the app the overlay just
     * showed.
     */
    private void openAppDetails(String packageName) {
        Log.d(TAG, "showPackageDetail: ");
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", packageName, null));
        startActivity(intent);
    }

    private void updateSwitchIcon(boolean checked) {
        if (checked) {
            mDeepCleanSwitch.setImageResource(R.drawable.ic_cb_on);
        } else {
            mDeepCleanSwitch.setImageResource(R.drawable.ic_cb_off);
        }
    }

    /**
     * Normal clean path: shows the rotating view, and 600ms later message 10 begins stepping
     * through mApps; the view reports each finished step back through onNormalCleanEnd.
     */
    private void startNormalCleanAnim() {
        mDeepCleanAnimView.setNormalCleanAnimEndListener(this);
        mDeepCleanAnimView.setVisibility(View.VISIBLE);
        mDeepCleanAnimView.startRotate();
        mHandler.sendEmptyMessageDelayed(10, 600);
    }

    /**
     * Slides the prompt up from one full measured height below its place to 0 over 200ms.
     */
    private void showAccessDialog() {
        mAccessDialog.setTranslationY(mAccessDialog.getMeasuredHeight());
        mAccessDialog.setVisibility(View.VISIBLE);
        ObjectAnimator viewTrans = ObjectAnimator.ofPropertyValuesHolder(mAccessDialog, PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, mAccessDialog.getMeasuredHeight(), 0));
        viewTrans.setDuration(200);
        viewTrans.start();
    }

    /**
     * Fades the deep clean switch in over 350ms; message 8 calls it only when accessibility
     * settings exist.
     */
    private void showSwitchContainer() {
        mSwitchContainer.setAlpha(0);
        mSwitchContainer.setVisibility(View.VISIBLE);
        ObjectAnimator obj = ObjectAnimator.ofPropertyValuesHolder(mSwitchContainer, PropertyValuesHolder.ofFloat(View.ALPHA, 0, 1));
        obj.setInterpolator(new DecelerateInterpolator());
        obj.setDuration(350);
        obj.start();
    }

    private void showDesContainer() {
        mDesContainer.setAlpha(0);
        mDesContainer.setVisibility(View.VISIBLE);
        ObjectAnimator obj = ObjectAnimator.ofPropertyValuesHolder(mDesContainer, PropertyValuesHolder.ofFloat(View.ALPHA, 0, 1));
        obj.setDuration(150);
        obj.start();
    }

    /**
     * Gives the prompt's enable button a press spring. Pressing shrinks it toward 0.9, release or
     * cancel springs it back to 1, and release also sets mPendingStart. When the Y spring settles,
     * accessibility settings open.
     */
    private void setupButtonSpring() {
        final SpringAnimation scaleXSpring = new SpringAnimation(mAccessDialogEnableBtn, SpringAnimation.SCALE_X, .5f);
        final SpringAnimation scaleYSpring = new SpringAnimation(mAccessDialogEnableBtn, SpringAnimation.SCALE_Y, .5f);
        mAccessDialogEnableBtn.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // While a previous spring still runs, the down event is refused, so the
                        // rest of that gesture is not delivered to this listener.
                        if (scaleXSpring.isRunning()) return false;
                        // Stiffness 200 with damping ratio 0.5 is a soft, underdamped spring, so
                        // the button overshoots a little before settling.
                        scaleXSpring.getSpring().setStiffness(200f);
                        scaleXSpring.getSpring().setDampingRatio(.5f);
                        scaleXSpring.getSpring().setFinalPosition(.9f);

                        scaleYSpring.getSpring().setStiffness(200f);
                        scaleYSpring.getSpring().setDampingRatio(.5f);
                        scaleYSpring.getSpring().setFinalPosition(.9f);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Moves are consumed without restarting the springs.
                        return true;
                    case MotionEvent.ACTION_UP:
                        // A release triggers the action once the spring ends; a cancelled press
                        // only springs back.
                        mPendingStart = true;
                    case MotionEvent.ACTION_CANCEL:
                        scaleXSpring.getSpring().setFinalPosition(1);
                        scaleYSpring.getSpring().setFinalPosition(1);
                        break;
                    default:
                        return false;
                }
                scaleXSpring.start();
                scaleYSpring.start();
                return true;
            }
        });

        // Only the Y spring's end triggers the action; both springs start together with the same
        // settings.
        scaleYSpring.addEndListener(new DynamicAnimation.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd(DynamicAnimation dynamicAnimation, boolean b, float v, float v1) {
                if (mPendingStart) {
                    mPendingStart = false;
                    openAccessibilitySettings();
                }
            }
        });
    }

    /**
     * ACTION_BATTERY_CHANGED is a sticky broadcast: registerReceiver returns the current one, which
     * is handed to the receiver at once so the scan started next already has the level; the
     * receiver then follows later changes.
     */
    private void registerBatteryReceiver() {
        mBatteryReceiver = new BatteryReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        Intent battery = registerReceiver(mBatteryReceiver, filter);
        if (battery != null) {
            mBatteryReceiver.onReceive(this, battery);
        }
    }

    /**
     * Drives the loading bar through four chained legs: 0 to 10 accelerating over 1000ms, 10 to 20
     * over 1000ms, 20 to 33 over 600ms and 33 to 100 over 1000ms, 3.6 seconds in all.
     */
    private void startLoadingAnimation() {
        int width = getResources().getDisplayMetrics().widthPixels;

        ValueAnimator va = ObjectAnimator.ofFloat(0, 10);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                mLoadingView.setProgress(value);
            }
        });
        va.setDuration(1000);
        va.setInterpolator(new AccelerateInterpolator());

        ValueAnimator va2 = ObjectAnimator.ofFloat(10, 20);
        va2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                mLoadingView.setProgress(value);
            }
        });
        va2.setDuration(1000);

        ValueAnimator va3 = ObjectAnimator.ofFloat(20, 33);
        va3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                mLoadingView.setProgress(value);
            }
        });
        va3.setDuration(600);


        ValueAnimator va4 = ObjectAnimator.ofFloat(33, 100);
        va4.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                mLoadingView.setProgress(value);
            }
        });
        va4.setDuration(1000);


        AnimatorSet set = new AnimatorSet();
        set.playSequentially(va, va2, va3, va4);
        // With deep clean off, the result shows at once. With it on, an empty list after a
        // finished scan also goes straight to the result; otherwise the button shows the rounded
        // minutes and the headers swap. If the scan is still running with nothing found yet, the
        // headers swap and loadApps shows the result later.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mMask.setVisibility(View.GONE);
                mDotsDrawable.stop();
                // Set before the checks below so a scan that ends afterwards sees it.
                mAnimFinished = true;
                if (mDeepCleanEnabled) {
                    if (mApps.size() == 0 && mScanComplete) {
                        showResult();
                    } else {
                        // The minutes string is built first and then placed into the button
                        // template; 4.6 saved minutes shows as 5.
                        String minutesText = String.format(getResources().getString(R.string.battery_time_minutes2), Math.round(mSavedMinutes) + "");
                        String buttonText = String.format(getResources().getString(R.string.optimize_button_text_with_count), minutesText);
                        mBtnText.setText(buttonText);
                        mBottomLine.setVisibility(View.VISIBLE);
                        showHeadTwo();
                    }
                } else {
                    showResult();
                }
            }
        });
        set.start();
    }

    /**
     * Swaps the headers: header one hides, the list container dips up by the configured dimension
     * and back in 150ms, and only after that does header two fade in over 400ms.
     */
    private void showHeadTwo() {
        mHeadContainerOne.setVisibility(View.INVISIBLE);
        ObjectAnimator transY = ObjectAnimator.ofPropertyValuesHolder(mLlContainer,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0, -getResources().getDimension(R.dimen.new_clean_activity_translate_y), 0));
        transY.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mHeadContainerTwo.setAlpha(0);
                mHeadContainerTwo.setVisibility(View.VISIBLE);
            }
        });
        transY.setDuration(150);

        ObjectAnimator obj = ObjectAnimator.ofPropertyValuesHolder(mHeadContainerTwo, PropertyValuesHolder.ofFloat(View.ALPHA, 0, 1));
        obj.setDuration(400);

        AnimatorSet set = new AnimatorSet();
        set.playSequentially(transY, obj);
        set.start();


    }

    /**
     * Sets the result texts for the current mode, then scans on a new thread only with deep clean
     * on. With it off, the result shows the stored usage time left and nothing is listed.
     */
    private void loadApps() {
        //show ui
        if (mDeepCleanEnabled) {
            mResultDes.setText(R.string.clean_result_des);
        } else {
            mExtendedContainer.setVisibility(View.GONE);
            mTimeLeftContainer.setVisibility(View.VISIBLE);
            mResultDes.setText(R.string.time_left);
            mResultUsageHour.setText(CoolerUtils.formatHours(PrefsUtil.getUsageTime(getApplicationContext())));
            mResultUsageMins.setText(CoolerUtils.formatMinutes(PrefsUtil.getUsageTime(getApplicationContext())));
        }
        // Cleared before the thread starts so the 15-app limit counts from zero.
        mApps.clear();
        if (!mDeepCleanEnabled) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Whitelisted packages are read once and skipped for the whole scan.
                final Set<String> whiteSet = NotificationWhiteList.getInstance(getApplicationContext()).getWhiteSet();
                AppUtils.getRunningProcessInfo(getApplicationContext(), new AppUtils.Callback() {
                    @Override
                    public void onProcessInfo(ProcessInfo info) {
                        // Keeps at most 15 apps. Each adds mBatteryFactor*3/100 minutes if it is a
                        // system app, else *6/100, so a factor of 50 gives 1.5 or 3.0. The int
                        // product is taken first and then divided as a float.
                        if (mApps.size() < 15 && !whiteSet.contains(info.packageName)) {
                            if (info.system) {
                                mSavedMinutes += mBatteryFactor * 3 / 100.0f;
                            } else {
                                mSavedMinutes += mBatteryFactor * 6 / 100.0f;
                            }
                            Log.d(TAG, "scanApp: ");
                            // Every scanned app starts selected, matching the savings already
                            // added for it.
                            info.selected = true;
                            mApps.add(info);
                            queueAppCheck(info);
                        }
                    }
                });
                // The scan counts as complete once getRunningProcessInfo returns; if the loading
                // bar already ended with nothing found, the result is shown from here, on the main
                // thread since it animates views.
                mScanComplete = true;
                if (mApps.size() == 0 && mAnimFinished) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showResult();
                        }
                    });
                }
                Log.d(TAG, "run:  app.size" + mApps.size());

            }
        }).start();
    }

    /**
     * Plays the result once. The clean content fades out while the done icon fades in (150ms
     * each), together with a 600ms scale pop of 0, 0.6, 1.2, 1. Then the circle behind the icon
     * plays for 620ms, and the slide from createResultAnimator follows when mAdLoaded is set.
     * Either way saveCleanResult runs as the sequence starts.
     */
    private void showResult() {
        if (mResultShown) {
            return;
        }
        mResultShown = true;
        // Targets are measured before anything moves, since the slide uses positions taken now.
        computeAnimTargets();
        mExtendedMinsTv.setText("" + Math.round(mSavedMinutes));
        Animator resultAnim = AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.clean_content_dismiss_anim);
        resultAnim.setTarget(mCleanContent);
        resultAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mCleanContent.setVisibility(View.GONE);
            }
        });
        resultAnim.setInterpolator(new LinearInterpolator());
        resultAnim.setDuration(150);

        Animator resultAnim2 = AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.clean_result_in_anim);
        resultAnim2.setTarget(mCleanResultDone);
        resultAnim2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mResultLayout.setVisibility(View.VISIBLE);
                // Alpha is reset to 0 as the in-animator starts, so the icon begins hidden.
                mCleanResultDone.setAlpha(0f);

            }
        });
        resultAnim2.setInterpolator(new LinearInterpolator());
        resultAnim2.setDuration(150);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(resultAnim, resultAnim2);

        ValueAnimator animator = ObjectAnimator.ofPropertyValuesHolder(PropertyValuesHolder.ofFloat("scale", 0f, .6f, 1.2f, 1f));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (float) animation.getAnimatedValue("scale");
                mCleanResultDone.setScaleX(scale);
                mCleanResultDone.setScaleY(scale);
            }
        });
        animator.setDuration(600);

        Animator doneAnim2 = AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.clean_done_circle_anim);
        doneAnim2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mCleanResultDoneTwo.setVisibility(View.VISIBLE);
            }
        });
        doneAnim2.setTarget(mCleanResultDoneTwo);
        doneAnim2.setDuration(620);
        AnimatorSet doneAnim =new AnimatorSet();
        doneAnim.setInterpolator(new LinearInterpolator());
        // The fade pair and the pop run together as one step; the circle starts only after both
        // end.
        doneAnim.play(set).with(animator);
        AnimatorSet anim = new AnimatorSet();
        anim.playSequentially(doneAnim,doneAnim2);
        if (!mAdLoaded) {
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    mResultLayout.setVisibility(View.VISIBLE);
                    saveCleanResult();
                }
            });
            anim.start();
        } else {
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playSequentially(anim, createResultAnimator());
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    mResultLayout.setVisibility(View.VISIBLE);
                    saveCleanResult();
                }
            });
            animatorSet.start();
        }
    }

    /**
     * Records the clean only with deep clean enabled and mAdShown unset. It logs the event, stamps
     * the last clean and optimize times, and adds the rounded minutes to the stored usage time
     * (4.6 rounds to 5, adding 300000 ms). It then returns RESULT_OK with the unrounded minutes as
     * the "time" extra.
     */
    private void saveCleanResult() {
        if (!mAdShown && mDeepCleanEnabled) {
            Log.d(TAG, "setLastCleanTime: ");
            EventTracker.logEvent("main_page", "main_page_optimize",
                    "optimize_result");
            PrefsUtil.setLastCleanTime(getApplicationContext(), System.currentTimeMillis());
            PrefsUtil.setLastOptimizeTime(getApplicationContext(), System.currentTimeMillis());
            long time = PrefsUtil.getUsageTime(getApplicationContext()) + Math.round(mSavedMinutes) * 1000 * 60;
            PrefsUtil.saveUsageTime(getApplicationContext(), time);
            Intent intent = new Intent();
            intent.putExtra("result", "ok");
            intent.putExtra("time", mSavedMinutes);
            setResult(RESULT_OK, intent);
        }
    }

    /**
     * Builds the 500ms slide. Each frame moves both views by the same fraction of their offsets
     * and shrinks them linearly, so at fraction 0.5 the icon is at half its offset and at scale
     * 1-0.52*0.5 = 0.74. getAnimatedFraction includes the interpolator, so the ease shapes both
     * movement and scale.
     */
    private Animator createResultAnimator() {
        final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = animation.getAnimatedFraction();
                mCleanResultDone.setTranslationX(mDoneTranslateX * progress);
                mCleanResultDone.setTranslationY(mDoneTranslateY * progress);
                mCleanResultDone.setScaleX(1 - (1 - mDoneEndScale) * progress);
                mCleanResultDone.setScaleY(1 - (1 - mDoneEndScale) * progress);

                mCleanResultDes.setTranslationX(mDesTranslateX * progress);
                mCleanResultDes.setTranslationY(mDesTranslateY * progress);
                mCleanResultDes.setScaleX(1 - (1 - mDesEndScale) * progress);
                mCleanResultDes.setScaleY(1 - (1 - mDesEndScale) * progress);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (!mAdShown) {
                    EventTracker.logEvent("main_page", "main_page_optimize",
                            "optimize_result_ad");
                }
            }
        });
        animator.setDuration(500);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animator);
        return animatorSet;
    }

    /**
     * Computes offsets that place each scaled view's top-left corner at its dimension end point.
     * Scaling is about the view center, so a shrunk view's left edge moves in by
     * width*(1-scale)/2. A 100px icon at 0.48 moves in 26px, so going from x=300 to an end of 40
     * gives 40-26-300 = -286.
     */
    private void computeAnimTargets() {
        mCleanResultDone.getLocationOnScreen(mDoneLocation);
        mCleanResultDes.getLocationOnScreen(mDesLocation);

        mDoneTranslateX = getResources().getDimension(R.dimen.optimize_image_end_x) - mCleanResultDone.getMeasuredWidth() * doneScaleOffset() - mDoneLocation[0];
        mDoneTranslateY = getResources().getDimension(R.dimen.optimize_image_end_y) - mCleanResultDone.getMeasuredHeight() * doneScaleOffset() - mDoneLocation[1];

        mDesTranslateX = getResources().getDimension(R.dimen.tv_end_x) - mCleanResultDes.getMeasuredWidth() * desScaleOffset() - mDesLocation[0];
        mDesTranslateY = getResources().getDimension(R.dimen.optimize_done_tv_end_y) - mCleanResultDes.getMeasuredHeight() * desScaleOffset() - mDesLocation[1];
    }

    /**
     * Share of the size each side loses when scaled about the center: (1-0.48)/2 = 0.26 for the
     * icon.
     */
    private float doneScaleOffset() {
        return (1 - mDoneEndScale) / 2;
    }

    private float desScaleOffset() {
        return (1 - mDesEndScale) / 2;
    }

    /**
     * Tapping the background hides the prompt and starts the normal clean 400ms later through
     * message 13.
     */
    @OnClick(R.id.root_view)
    public void onDialogFlClicked() {
        mAccessDialog.setVisibility(View.GONE);
        mHandler.sendEmptyMessageDelayed(13, 400);
    }

    /**
     * Marks the wait before leaving so onResume can finish enabling deep clean when the user
     * returns.
     */
    public void openAccessibilitySettings() {
        mAwaitingAccessibility = true;
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        mAccessDialog.setVisibility(View.GONE);
    }

    /**
     * Having a click handler makes the prompt clickable, so taps on it are consumed there instead
     * of reaching the root view's dismiss handler.
     */
    @OnClick(R.id.open_access_dialog)
    public void onDialogLlClicked() {
    }

    /**
     * Keeps mSavedMinutes in step with the checkboxes by adding or removing the same per-app
     * amount the scan used (with factor 40, 1.2 for a system app, 2.4 otherwise), then rewrites
     * the button text. The position indexes mApps, so the adapter must list apps in the same
     * order.
     */
    @Override
    public void onItemChecked(int position, boolean checked) {
        mApps.get(position).selected = checked;
        if (checked) {
            if (mApps.get(position).system) {
                mSavedMinutes += mBatteryFactor * 3 / 100.0f;
            } else {
                mSavedMinutes += mBatteryFactor * 6 / 100.0f;
            }
        } else {
            if (mApps.get(position).system) {
                mSavedMinutes -= mBatteryFactor * 3 / 100.0f;
            } else {
                mSavedMinutes -= mBatteryFactor * 6 / 100.0f;
            }
        }
        String minutesText = String.format(getResources().getString(R.string.battery_time_minutes2), Math.round(mSavedMinutes) + "");
        String buttonText = String.format(getResources().getString(R.string.optimize_button_text_with_count), minutesText);
        mBtnText.setText(buttonText);
    }

    /**
     * Kills the package's background processes, then looks up forceStopPackage on the
     * ActivityManager by reflection and calls it. Any exception, such as a missing method or a
     * denied permission, is ignored. A null package returns at once.
     */
    public void forceStopApp(String packageName) {
        if (packageName == null) {
            return;
        }
        try {
            final ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            am.killBackgroundProcesses(packageName);
            Method forceStopPackage = am.getClass().getDeclaredMethod("forceStopPackage", String.class);
            forceStopPackage.setAccessible(true);
            forceStopPackage.invoke(am, packageName);
        } catch (Exception e) {
        }
    }

    /**
     * Enables or disables the button from the adapter's flag; the text colour is set the same
     * either way.
     */
    @Override
    public void onCheckedStateChanged(boolean anySelected) {
        mBtnText.setEnabled(anySelected);
        mBtnText.setTextColor(getResources().getColor(R.color.blue_end_color));
    }

    /**
     * Decides what the main button starts. The prompt is shown once, and the stored flag is
     * cleared, when deep clean is off, accessibility settings exist and the flag allows it.
     * Otherwise the deep clean runs when the setting is on and accessibility settings exist, and
     * the normal animation runs in every other case.
     */
    public void tryEnableDeepClean() {
        if (!mAwaitingAccessibility && !PrefsUtil.isDeepCleanOn(getApplicationContext()) && mAccessibilityAvailable && PrefsUtil.shouldShowAccessDialog(getApplicationContext())) {
            mAwaitingAccessibility = true;
            PrefsUtil.setShouldShowAccessDialog(getApplicationContext(), false);
            showAccessDialog();
        } else {
            if (PrefsUtil.isDeepCleanOn(getApplicationContext()) && mAccessibilityAvailable) {
                startAccessibilityDeepClean();
                AppEventsLogger.newLogger(getApplicationContext()).logEvent("deep_clean");
            } else {
                startNormalCleanAnim();
                AppEventsLogger.newLogger(getApplicationContext()).logEvent("normal_clean");
            }
        }
    }

    /**
     * Same as a background tap: hide the prompt and queue message 13.
     */
    @OnClick(R.id.enable_btn)
    public void closeDialog() {
        mAccessDialog.setVisibility(View.GONE);

        mHandler.sendEmptyMessageDelayed(13, 400);
    }

    /**
     * Final step of both walks. The new item animator calls onAnimationsFinished, which shows the
     * result, once the adapter's rows are removed. Selected apps are then force-stopped from the
     * end of the list back to the start.
     */
    void clearApps() {
        Log.d(TAG, "clearApp: ");
        DeepCleanItemAnimator animator = new DeepCleanItemAnimator(this);
        mRvApps.setItemAnimator(animator);
        mAdapter.clearApplications();
        for (int i = mApps.size() - 1; i >= 0; i--) {
            if (mApps.get(i).selected) {
                forceStopApp(mApps.get(i).packageName);
                Log.d(TAG, "clearApp:   " + i);
            }
        }

    }


    /**
     * Runs the numbered steps on the main thread. It reaches the activity through a weak reference
     * and returns if it is gone, then reads the enclosing activity's fields. Cases that return
     * leave mScanIndex alone, and cases that break reach the increment at the end.
     */
    private class DeepCleanHandler extends Handler {
        private WeakReference<DeepCleanActivity> activityRef;

        public DeepCleanHandler(DeepCleanActivity activity) {
            this.activityRef = new WeakReference<DeepCleanActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DeepCleanActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                // Deep clean step: show the current app in the overlay, whose end callback onEnd
                // opens its details page, advances the index and posts 3 again after 1500ms. Past
                // the end, the background turns blue and 4 follows after a second.
                case 3:
                    if (mScanIndex < mApps.size()) {
                        // protected, system and unselected apps are skipped
                        if (mApps.get(mScanIndex).packageName.contains("com.google.")
                                || mApps.get(mScanIndex).packageName.contains("com.facebook.")
                                || mApps.get(mScanIndex).packageName.contains("com.android.")
                                || mApps.get(mScanIndex).system || !mApps.get(mScanIndex).selected) {
                            if (mHandler != null) {
                                // The retry is posted before the increment below but runs later,
                                // so it sees the next index.
                                mHandler.sendEmptyMessageDelayed(3, 10);
                            }
                            break;
                        }
                        if (mWindowHelper != null) {
                            mWindowHelper.bindAppInfo(mApps.get(mScanIndex));
                        }
                    } else {
                        if (mBgAnimEnabled) {
                            mRootView.setGradientColors(getResources().getColor(R.color.main_bg_color_blue),
                                    getResources().getColor(R.color.main_bg_color_blue));
                        }
                        mHandler.sendEmptyMessageDelayed(4, 1000);
                    }
                    return;
                // Deep clean finish: close the overlay if it is showing and clear the list.
                case 4:
                    if (mWindowHelper != null && mWindowHelper.isShowing()) {
                        mWindowHelper.dismiss();
                    }
                    clearApps();
                    return;
                case 6:
                    showDesContainer();
                    return;
                // The switch fades in only when accessibility settings exist.
                case 8:
                    if (mAccessibilityAvailable) {
                        showSwitchContainer();
                    }
                    return;
                // Normal clean finish, posted after the view's fade-out: stop the rotation and
                // clear the list.
                case 9:
                    mDeepCleanAnimView.stopRotate();
                    clearApps();
                    return;
                // Normal clean step: put the current selected app's icon and name on the rotating
                // view; onNormalCleanEnd advances the index and sends 10 again. Unselected apps
                // are skipped 10ms apart. Past the end the exit animation plays, and its fade-out
                // leads to 9.
                case 10:
                    if (mScanIndex < mApps.size()) {
                        if (!mApps.get(mScanIndex).selected) {
                            if (mHandler != null) {
                                mHandler.sendEmptyMessageDelayed(10, 10);
                            }
                            break;
                        }
                        mDeepCleanAnimView.setImageDrawable(CoolerUtils.getAppIcon(mApps.get(mScanIndex).packageName));
                        mDeepCleanAnimView.setAppName(mApps.get(mScanIndex).appName);
                    } else {
                        mDeepCleanAnimView.playExitAnimation();
                        if (mBgAnimEnabled) {
                            mRootView.setGradientColors(getResources().getColor(R.color.main_bg_color_blue),
                                    getResources().getColor(R.color.main_bg_color_blue));
                        }
                    }
                    return;
                // Normal clean chosen after the prompt was dismissed, so onResume no longer waits
                // to start the deep clean.
                case 13:
                    mAwaitingAccessibility = false;
                    startNormalCleanAnim();
                    AppEventsLogger.newLogger(getApplicationContext()).logEvent("normal_clean");
                    return;
                default:
                    return;
            }
            // only reached when the current app was skipped
            mScanIndex++;
        }
    }


    /**
     * Shared cursor into mApps for both walks; starts at 0 and only grows, through handler skips,
     * onEnd and onNormalCleanEnd.
     */
    private int mScanIndex;

    private Runnable mStartColorAnim = new Runnable() {
        @Override
        public void run() {
            final int blueStartColor = getResources().getColor(R.color.blue_start_color);
            final int redStartColor = getResources().getColor(R.color.red_start_color);
            final int blueEndColor = getResources().getColor(R.color.blue_end_color);
            final int redEndColor = getResources().getColor(R.color.red_end_color);
            ValueAnimator valueAnimator = ValueAnimator.ofPropertyValuesHolder(PropertyValuesHolder.ofObject(
                    "startColor", new ArgbEvaluator(), Integer.valueOf(blueStartColor), Integer.valueOf(redStartColor)),
                    PropertyValuesHolder.ofObject("endColor", new ArgbEvaluator(), Integer.valueOf(blueEndColor), Integer.valueOf(redEndColor)));
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int startColor = (Integer) animation.getAnimatedValue("startColor");
                    int endColor = (Integer) animation.getAnimatedValue("endColor");
                    mRootView.setGradientColors(startColor, endColor);
                }
            });
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                }
            });
            valueAnimator.setDuration(3000);
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.start();
        }
    };


    /**
     * Deep clean start. With the service enabled it unpauses SettingAbService, shows the overlay
     * if not already showing, hooks onEnd and registers the key watcher, which is created once. It
     * then starts the walk with message 3 after 50ms, also when showing the overlay throws.
     * Without the service, the user is sent to accessibility settings and onResume continues from
     * there.
     */
    public void startAccessibilityDeepClean() {
        if (PermissionUtil.isAccessibilityEnabled(getApplicationContext())) {
            SettingAbService.paused = false;
            mWindowHelper = DeepCleanOverlay.getInstance();
            if (mKeyWatcher == null) {
                mKeyWatcher = new KeyWatcherBroadcastReceiver();
            }
            mKeyWatcher.register(getApplicationContext());
            try {
                if (mWindowHelper != null && !mWindowHelper.isShowing()) {
                    mWindowHelper.show(getApplicationContext());
                    mWindowHelper.setEndListener(this);
                }

            } catch (Exception e) {
            }
            mHandler.sendEmptyMessageDelayed(3, 50);
        } else {
            mAwaitingAccessibility = true;
            Intent i = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
    }

    /**
     * Called by DeepCleanItemAnimator when the rows' removal finishes.
     */
    @Override
    public void onAnimationsFinished() {
        showResult();
    }

    /**
     * Overlay step ended: unless the service is paused, open the details page of the app just
     * shown, advance, and leave that page 1500ms before the next step.
     */
    @Override
    public void onEnd() {
        if (mHandler != null && !SettingAbService.paused) {

            if (mScanIndex < mApps.size()) {
                openAppDetails(mApps.get(mScanIndex).packageName);
            }
            mScanIndex++;
            mHandler.sendEmptyMessageDelayed(3, 1500);

        }
    }

    /**
     * The rotating view finished one app; move on to the next.
     */
    @Override
    public void onNormalCleanEnd() {
        if (mHandler != null) {
            mScanIndex++;
            mHandler.sendEmptyMessage(10);
        }
    }

    /**
     * Exit animation faded out; finish with message 9 after 20ms.
     */
    @Override
    public void onFadeOutEnd() {
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(9, 20);
        }
    }

    /**
     * Back first closes the prompt, which starts the normal clean, then the overlay, and only then
     * leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (mAccessDialog.getVisibility() == View.VISIBLE) {
            mAccessDialog.setVisibility(View.GONE);
            if (mHandler != null) {
                mHandler.sendEmptyMessageDelayed(13, 400);
            }
        } else if (mWindowHelper != null && mWindowHelper.isShowing()) {
            mWindowHelper.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Order matters here: views and the handler come first because later steps post to mHandler,
     * and the battery receiver is registered before loadApps starts the scan that reads
     * mBatteryFactor.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_optimize_activity_layout);
        ButterKnife.bind(this);
        mHandler = new DeepCleanHandler(this);
        mDeepCleanEnabled = CleanerSettings.shouldOptimize(getApplicationContext());
        updateSwitchIcon(PrefsUtil.isDeepCleanOn(getApplicationContext()));
        // The loading bar waits for the first layout so it has a size. The listener removes itself
        // after its first call, and the flag guards against a second run.
        mLoadingView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!mGlobalLayoutDone) {
                    mGlobalLayoutDone = true;

                    startLoadingAnimation();
                }
                mLoadingView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // Deep clean needs the system accessibility settings screen; if nothing resolves it, the
        // switch is hidden.
        Intent a11yIntent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        mAccessibilityAvailable = a11yIntent.resolveActivity(getPackageManager()) != null;
        if (!mAccessibilityAvailable) {
            mSwitchContainer.setVisibility(View.GONE);
        }
        mRvApps.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // Starts with no data; rows arrive one by one from queueAppCheck.
        mAdapter = new DeepCleanAdapter(null, getApplicationContext(), this);
        mRvApps.addItemDecoration(new ColorDividerDecoration(getResources(),
                R.color.new_clean_activity_divider_color, R.dimen.new_clean_activity_divider_height, 1));
        FadeItemAnimator itemAnimator = new FadeItemAnimator();
        mRvApps.setItemAnimator(itemAnimator);
        mRvApps.setAdapter(mAdapter);
        findViewById(R.id.back).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                onBackPressed();
            }
        });
        mProtectionList.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                startActivity(new Intent(DeepCleanActivity.this, WhiteListActivity.class));
            }
        });
        registerBatteryReceiver();
        loadApps();
        // The "bgShouldAnim" extra chooses a red starting gradient instead of plain blue; both
        // walks turn it blue when they end.
        mBgAnimEnabled = getIntent().getBooleanExtra("bgShouldAnim", false);
        if (mBgAnimEnabled) {
            mRootView.setGradientColors(getResources().getColor(R.color.red_start_color), getResources().getColor(R.color.red_end_color));
        } else {
            mRootView.setGradientColors(getResources().getColor(R.color.main_bg_color_blue), getResources().getColor(R.color.main_bg_color_blue));
        }
        // Reveal the switch after 500ms and the description after 1000ms, only when there is
        // something to clean.
        if (mDeepCleanEnabled) {
            mHandler.sendEmptyMessageDelayed(6, 1000);
            mHandler.sendEmptyMessageDelayed(8, 500);
        }

        // Same press spring as setupButtonSpring, but a release on the main button leads to
        // tryEnableDeepClean.
        final SpringAnimation scaleXSpring = new SpringAnimation(mBtnText, SpringAnimation.SCALE_X, .5f);
        final SpringAnimation scaleYSpring = new SpringAnimation(mBtnText, SpringAnimation.SCALE_Y, .5f);
        mBtnText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (scaleXSpring.isRunning()) return false;
                        scaleXSpring.getSpring().setStiffness(200f);
                        scaleXSpring.getSpring().setDampingRatio(.5f);
                        scaleXSpring.getSpring().setFinalPosition(.9f);

                        scaleYSpring.getSpring().setStiffness(200f);
                        scaleYSpring.getSpring().setDampingRatio(.5f);
                        scaleYSpring.getSpring().setFinalPosition(.9f);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        return true;
                    case MotionEvent.ACTION_UP:
                        mPendingStart = true;
                    case MotionEvent.ACTION_CANCEL:
                        scaleXSpring.getSpring().setFinalPosition(1);
                        scaleYSpring.getSpring().setFinalPosition(1);
                        break;
                    default:
                        return false;
                }
                scaleXSpring.start();
                scaleYSpring.start();
                return true;
            }
        });

        scaleYSpring.addEndListener(new DynamicAnimation.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd(DynamicAnimation dynamicAnimation, boolean b, float v, float v1) {
                if (mPendingStart) {
                    mPendingStart = false;
                    tryEnableDeepClean();
                }
            }
        });

        setupButtonSpring();
        // The dots view's background must be an AnimationDrawable; it runs until the loading bar
        // ends or the activity is destroyed.
        mDotsDrawable = (AnimationDrawable) mTopDots.getBackground();
        mDotsDrawable.start();

    }

    /**
     * Turning deep clean off is always allowed, and turning it on only while the accessibility
     * service is enabled. Otherwise the user is sent to accessibility settings, and onResume turns
     * it on if they enable the service.
     */
    @OnClick(R.id.btn_switch)
    public void onDeelCleanSwitchClicked() {
        final boolean checked = PrefsUtil.isDeepCleanOn(getApplicationContext());

        if (PermissionUtil.isAccessibilityEnabled(getApplicationContext()) || checked) {
            updateSwitchIcon(!checked);
            PrefsUtil.setDeepCleanOn(getApplicationContext(), !checked);
        } else if (!PermissionUtil.isAccessibilityEnabled(getApplicationContext())) {
            mAwaitingAccessibility = true;
            Intent i = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
    }

    /**
     * Stops what could outlive the screen. It pauses the service step, drops pending handler
     * messages so no delayed step touches this activity, unregisters both receivers and closes the
     * overlay.
     */
    @Override
    protected void onDestroy() {
        mDeepCleanAnimView.stopRotate();
        super.onDestroy();
        SettingAbService.paused = true;
        mDotsDrawable.stop();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mBatteryReceiver != null) {
            unregisterReceiver(mBatteryReceiver);
        }
        if (mKeyWatcher != null) {
            mKeyWatcher.unregister(getApplicationContext());
        }
        if (mWindowHelper != null && mWindowHelper.isShowing()) {
            mWindowHelper.dismiss();
        }

    }

    /**
     * Missing extras read as 0; BatteryLevelCalculator turns level and scale into the factor used
     * for the minute estimates.
     */
    public class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
            mBatteryFactor = BatteryLevelCalculator.calculatePercent(level, scale);
        }
    }

    /**
     * When the user comes back from accessibility settings with the service now on, it stores the
     * switch as on, shows it, and starts the deep clean right away.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mAwaitingAccessibility && PermissionUtil.isAccessibilityEnabled(getApplicationContext())) {
            mAwaitingAccessibility = false;
            PrefsUtil.setDeepCleanOn(getApplicationContext(), true);
            updateSwitchIcon(true);
            startAccessibilityDeepClean();
        }
    }
}
