/*
 * Drives a battery charging screen from the Intent handed to onBatteryChanged: its level, scale
 * and status extras set the percent text and image, pick one of three charge stages, and fill a
 * time line with a charge estimate, a ten-minute trickle countdown, a completed message or stored
 * usage time. Stage highlighting relies on the shared currentStatus and rotateAnimator fields, so
 * each stage is set up only when it changes. Each of the three stage icons opens a dialog whose
 * ViewPager pages through four tip layouts, with the arrows and detail views kept in step with the
 * selected page. entranceRunnable measures on-screen positions and then moves and shrinks three
 * blocks toward end points given as dimensions. onCreate binds views before it wires the receiver
 * and clicks, and onDestroy ends the rotation and the blink, clears the handler and unregisters
 * the receiver.
 */
package tech.renmeto.battery;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tech.renmeto.battery.cooler.listener.SafeClickListener;
import tech.renmeto.battery.power.util.BatteryLevelCalculator;
import tech.renmeto.battery.receiver.BatteryChangeReceiver;
import tech.renmeto.battery.receiver.BatteryChangeReceiver.BatteryListener;
import tech.renmeto.battery.util.CoolerUtils;
import tech.renmeto.battery.util.EventTracker;
import tech.renmeto.battery.util.PrefsUtil;

public class HealthyChargeActivity extends BaseActivity implements BatteryListener {

    private static final String TAG = "HealthyChargeActivity";

    private ArrayList<View> tipViews;
    /**
     * Stage currently shown: -1 not charging, 0 speed, 1 continuous, 2 trickle.
     * updateStatusByPercent compares against it so that repeated broadcasts in the same speed or
     * continuous stage do not restart that stage's views and rotation.
     */
    private int currentStatus = -1;
    @BindView(R.id.battery_container_total)
    FrameLayout mBatteryContainer;

    @BindView(R.id.tv_battery_progress)
    TextView mTvBatteryProgress;
    @BindView(R.id.iv_battery_progress)
    ImageView mIvBatteryProgress;

    @BindView(R.id.tv_speed)
    TextView mTvSpeed;
    @BindView(R.id.tv_continuous)
    TextView mTvContinuous;
    @BindView(R.id.tv_trickle)
    TextView mTvTrickle;


    @BindView(R.id.ic_speed)
    ImageView mSpeed;
    @BindView(R.id.ic_continuous)
    ImageView mContinuous;
    @BindView(R.id.ic_trickle)
    ImageView mTrickle;


    @BindView(R.id.ic_speed_progress)
    ImageView mSpeedProgress;
    @BindView(R.id.ic_trickle_progress)
    ImageView mTrickleProgress;
    @BindView(R.id.ic_continuous_progress)
    ImageView mContinuousProgress;

    @BindView(R.id.charge_tag)
    ImageView mChargeTag;

    @BindView(R.id.usage_time_container)
    LinearLayout mBatteryDes;

    @BindView(R.id.battery_status)
    LinearLayout mBatteryStatus;

    @BindView(R.id.link_one)
    View mLinkOne;
    @BindView(R.id.link_two)
    View mLinkTwo;

    @BindView(R.id.charge_value)
    View mChargeValue;

    @BindView(R.id.time_left_des)
    TextView mTimeLeftDes;
    @BindView(R.id.left_time_hour_value)
    TextView mTimeLeftHourValue;
    @BindView(R.id.left_time_mins_value)
    TextView mTimeLeftMinutesValue;
    private View detailsDefaultView;
    private View detailsOneView;
    private View detailsTwoView;
    private View detailsThreeView;
    private AlertDialog detailsDialog;
    private ViewPager detailsPager;
    private View nextArrowView;
    private View prevArrowView;
    /**
     * Reused buffers that getLocationOnScreen fills with x at index 0 and y at index 1.
     */
    int[] containerLocation = new int[2];
    int[] desLocation = new int[2];
    int[] statusLocation = new int[2];
    /**
     * Full offsets computed once by calculateTranslations. updateListener multiplies them by the
     * animated fraction on every frame.
     */
    private float containerTranslateX;
    private float containerTranslateY;
    private float desTranslateX;
    private float desTranslateY;
    private float statusTranslateY;
    /**
     * End scales of the entrance animation. The container shrinks to 80% and the description block
     * to 75%, and both are also used to correct the translations for scaling about the view
     * centre.
     */
    private float containerScale = 0.8f;
    private float desScale = 0.75f;
    private boolean usingUsageTime;
    private boolean charging;
    private int batteryPercent;
    private BatteryChangeReceiver batteryReceiver;
    /**
     * Holds only the most recently started stage rotation. onDestroy and the not-charging branch
     * end it through this field.
     */
    private ValueAnimator rotateAnimator;
    private Handler handler;
    private boolean isReady = false;
    private ObjectAnimator chargeTagAnimator;
    private boolean skipTrickle = false;
    private boolean inTrickleMode;
    private boolean showTips = true;
    private boolean resumed;

    /**
     * Measures first and then animates, because the translations come from the views' current
     * screen positions and sizes, which are only meaningful once the layout has been done.
     */
    private Runnable entranceRunnable = new Runnable() {
        @Override
        public void run() {
            EventTracker.logEvent("main_page", "main_page_charge", "charge_ad");
            calculateTranslations();
            startEntranceAnimation();
        }
    };
    /**
     * Interpolates every block linearly from its rest state at fraction 0 to its full offset and
     * end scale at fraction 1. For example, at fraction 0.5 the container is scaled by 1 - (1 -
     * 0.8) * 0.5 = 0.9 and moved half of containerTranslateX and containerTranslateY.
     */
    ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float progress = animation.getAnimatedFraction();
            mBatteryContainer.setTranslationX(containerTranslateX * progress);
            mBatteryContainer.setTranslationY(containerTranslateY * progress);
            mBatteryContainer.setScaleX(1.0f - (1.0f - containerScale) * progress);
            mBatteryContainer.setScaleY(1.0f - (1.0f - containerScale) * progress);
            mBatteryDes.setTranslationX(desTranslateX * progress);
            mBatteryDes.setTranslationY(desTranslateY * progress);
            mBatteryDes.setScaleX(1.0f - (1.0f - desScale) * progress);
            mBatteryDes.setScaleY(1.0f - (1.0f - desScale) * progress);
            mBatteryStatus.setTranslationY(statusTranslateY * progress);
        }
    };


    /**
     * The close button goes through onBackPressed, so it behaves exactly like the system back
     * action.
     */
    @OnClick(R.id.back)
    public void finishActivity() {
        onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ButterKnife.bind must follow setContentView so the annotated fields can be found.
        // bindStatusClicks must follow bind because it sets listeners on those fields.
        setContentView(R.layout.activity_charge_layout);
        ButterKnife.bind(this);
        handler = new ActivityHandler(this);
        // Passes the activity as the listener, which is how onBatteryChanged receives battery
        // intents. onDestroy pairs this with unregister.
        initBatteryReceiver();
        bindStatusClicks();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the endlessly repeating stage rotation, also while it still waits out its start
        // delay, so that it no longer animates views of a destroyed activity.
        if (rotateAnimator != null && rotateAnimator.isStarted()) {
            rotateAnimator.end();
        }
        if (chargeTagAnimator != null && chargeTagAnimator.isRunning()) {
            chargeTagAnimator.end();
        }
        if (handler != null) {
            // A null token removes every pending message and runnable, so nothing queued on this
            // handler runs after destruction.
            handler.removeCallbacksAndMessages(null);
        }
        batteryReceiver.unregister();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventTracker.logScreen("screen_charge_page");
    }

    /**
     * Rebuilds the four tip pages on every call. Their order must match the page numbers passed
     * in: index 0 is the default tips, and 1, 2 and 3 are the speed, continuous and trickle tips.
     * tipViews has to be filled before bindDialogViews because the pager adapter reads its size
     * and items.
     */
    private void showTipsDialog(int page) {
        tipViews = new ArrayList<>();
        View tipView = LayoutInflater.from(this).inflate(R.layout.health_tips_layout, null);
        View tipOne = LayoutInflater.from(this).inflate(R.layout.health_tips_layout_one, null);
        View tipTwo = LayoutInflater.from(this).inflate(R.layout.health_tips_layout_two, null);
        View tipThree = LayoutInflater.from(this).inflate(R.layout.health_tips_layout_three, null);
        tipViews.add(tipView);
        tipViews.add(tipOne);
        tipViews.add(tipTwo);
        tipViews.add(tipThree);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.charge_detail_dialog_layout, null);
        bindDialogViews(view, page);
        builder.setView(view);
        detailsDialog = builder.create();
        detailsDialog.show();
    }

    private void startRotateAnimation(View target) {
        Log.d(TAG, "startRotateAnim: ");
        // Only one stage turns at a time: the previous rotation is cancelled first.
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
        // Turns the view a full 360 degrees every 2000 ms at constant speed, restarting forever
        // after a first delay of 500 ms.
        rotateAnimator =
                ObjectAnimator.ofPropertyValuesHolder(target, PropertyValuesHolder.ofFloat(View.ROTATION, 0, 360));

        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setInterpolator(new LinearInterpolator());

        rotateAnimator.setDuration(2000);
        rotateAnimator.setStartDelay(500);
        rotateAnimator.start();
    }

    private void bindDialogViews(View view, int page) {
        detailsDefaultView = view.findViewById(R.id.battery_charge_details_default);
        detailsOneView = view.findViewById(R.id.battery_charge_details_one);
        detailsTwoView = view.findViewById(R.id.battery_charge_details_two);
        detailsTwoView = view.findViewById(R.id.battery_charge_details_two);
        detailsThreeView = view.findViewById(R.id.battery_charge_details_three);
        nextArrowView = view.findViewById(R.id.ll_tv_Health_charging_icon_right);
        prevArrowView = view.findViewById(R.id.ll_tv_Health_charging_icon_left);
        // The arrows step the pager by one page. They read detailsPager when clicked, so assigning
        // it further down is enough, and showTipPage hides the arrow that would lead past the
        // first or last page.
        nextArrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                detailsPager.setCurrentItem(detailsPager.getCurrentItem() + 1);
            }
        });
        prevArrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                detailsPager.setCurrentItem(detailsPager.getCurrentItem() - 1);
            }
        });
        view.findViewById(R.id.battery_charge_details_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guarded so a second tap during dismissal, or a tap before the dialog exists, is
                // ignored.
                if (detailsDialog != null && detailsDialog.isShowing()) {
                    detailsDialog.dismiss();
                }
            }
        });

        detailsPager = (ViewPager) view.findViewById(R.id.health_horizontal_scroll_view);
        // Pages are the prebuilt views from tipViews. instantiateItem returns the view itself, so
        // isViewFromObject can compare by identity, and destroyItem removes the same instance so
        // it can be added again when paged back.
        detailsPager.setAdapter(new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(tipViews.get(position));
                return tipViews.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(tipViews.get(position));
            }

            @Override
            public int getCount() {
                return tipViews.size();
            }
        });

        // The initial page is selected before the change listener is attached, so onPageSelected
        // does not fire for it. The explicit showTipPage call below sets up the arrows and details
        // for that first page instead.
        detailsPager.setCurrentItem(page);
        detailsPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                showTipPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        showTipPage(page);
    }

    /**
     * Assumes exactly four pages, 0 to 3. Page 0 hides the back arrow, page 3 hides the forward
     * arrow, and pages 1 and 2 show both. The switch then shows one detail view: for example, page
     * 2 shows only detailsTwoView, and the break falls through to hide detailsThreeView. Case 3
     * returns early so that its own view stays visible.
     */
    private void showTipPage(int page) {
        if (page == 0) {
            prevArrowView.setVisibility(View.INVISIBLE);
            nextArrowView.setVisibility(View.VISIBLE);
        } else if (page == 3) {
            prevArrowView.setVisibility(View.VISIBLE);
            nextArrowView.setVisibility(View.INVISIBLE);
        } else {
            prevArrowView.setVisibility(View.VISIBLE);
            nextArrowView.setVisibility(View.VISIBLE);
        }
        switch (page) {
            case 1:
                detailsDefaultView.setVisibility(View.GONE);
                detailsOneView.setVisibility(View.VISIBLE);
                detailsTwoView.setVisibility(View.GONE);
                break;
            case 2:
                detailsDefaultView.setVisibility(View.GONE);
                detailsOneView.setVisibility(View.GONE);
                detailsTwoView.setVisibility(View.VISIBLE);
                break;
            case 3:
                detailsDefaultView.setVisibility(View.GONE);
                detailsOneView.setVisibility(View.GONE);
                detailsTwoView.setVisibility(View.GONE);
                detailsThreeView.setVisibility(View.VISIBLE);
                return;
            default:
                detailsDefaultView.setVisibility(View.VISIBLE);
                detailsOneView.setVisibility(View.GONE);
                detailsTwoView.setVisibility(View.GONE);
                break;
        }
        detailsThreeView.setVisibility(View.GONE);
    }

    /**
     * Rounds the percent up to the next ten to choose an image: 45 uses the 50 image, 10 or less
     * (including 0) uses the 10 image, 91 to 99 use the 99 image, and only values above 99 use the
     * full image.
     */
    private void updateBatteryImage(int percent) {
        if (percent <= 10) {
            mIvBatteryProgress.setImageResource(R.drawable.battery_progress_10);
        } else if (percent <= 20) {
            mIvBatteryProgress.setImageResource(R.drawable.battery_progress_20);
        } else if (percent <= 30) {
            mIvBatteryProgress.setImageResource(R.drawable.battery_progress_30);
        } else if (percent <= 40) {
            mIvBatteryProgress.setImageResource(R.drawable.battery_progress_40);
        } else if (percent <= 50) {
            mIvBatteryProgress.setImageResource(R.drawable.battery_progress_50);
        } else if (percent <= 60) {
            mIvBatteryProgress.setImageResource(R.drawable.battery_progress_60);
        } else if (percent <= 70) {
            mIvBatteryProgress.setImageResource(R.drawable.battery_progress_70);
        } else if (percent <= 80) {
            mIvBatteryProgress.setImageResource(R.drawable.battery_progress_80);
        } else if (percent <= 90) {
            mIvBatteryProgress.setImageResource(R.drawable.battery_progress_90);
        } else if (percent <= 99) {
            mIvBatteryProgress.setImageResource(R.drawable.battery_progress_99);
        } else {
            mIvBatteryProgress.setImageResource(R.drawable.battery_progress_100);
        }
    }

    /**
     * While charging, the stages are speed up to 80%, continuous from 81% to 99%, and trickle at
     * exactly 100%. For example, a broadcast at 85% while currentStatus is 0 switches to
     * continuous once, and later 85% or 90% broadcasts change nothing. The trickle branch has no
     * currentStatus check, so it is reapplied on every broadcast at 100%.
     */
    private void updateStatusByPercent(int batteryPercent) {
        Log.d(TAG, "setCurrentStatusByPercent: percent" + batteryPercent);
        if (charging) {
            if (batteryPercent <= 80 && currentStatus != 0) {
                currentStatus = 0;
                showSpeedStatus();
            } else if (batteryPercent == 100) {
                currentStatus = 2;
                showTrickleStatus();
            } else if (batteryPercent < 100 && batteryPercent > 80 && currentStatus != 1) {
                currentStatus = 1;
                showContinuousStatus();
            }
        } else {
            // Leaving charging resets the stage to -1 and greys every label and link, so the next
            // charging broadcast sets up a stage again.
            currentStatus = -1;
            mSpeedProgress.setVisibility(View.GONE);
            mTrickleProgress.setVisibility(View.GONE);
            mContinuousProgress.setVisibility(View.GONE);
            mLinkOne.setBackgroundColor(getResources().getColor(R.color.text_light_gray));
            mLinkTwo.setBackgroundColor(getResources().getColor(R.color.text_light_gray));
            mTvSpeed.setTextColor(getResources().getColor(R.color.text_light_gray));
            mTvContinuous.setTextColor(getResources().getColor(R.color.text_light_gray));
            mTvTrickle.setTextColor(getResources().getColor(R.color.text_light_gray));
            if (rotateAnimator != null && rotateAnimator.isRunning()) {
                rotateAnimator.end();
            }
        }
    }

    private void bindStatusClicks() {
        mSpeed.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                showSpeedDialog();
            }
        });
        mContinuous.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                showContinuousDialog();
            }
        });
        mTrickle.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                showTrickleDialog();
            }
        });
    }

    /**
     * Each offset is the target dimension minus the view's current screen position. Because
     * scaling pivots about the view's centre, it also subtracts the distance the scaled edge moves
     * inward. For example, a 500 px wide container at x 100 with an end x of 40 gives 40 - 500 *
     * 0.1 - 100 = -110; after scaling, its left edge lands at 100 - 110 + 50 = 40.
     */
    private void calculateTranslations() {
        Log.d(TAG, "calculateTranslate: ");
        mBatteryContainer.getLocationOnScreen(containerLocation);
        mBatteryDes.getLocationOnScreen(desLocation);
        mBatteryDes.getLocationOnScreen(desLocation);
        mBatteryStatus.getLocationOnScreen(statusLocation);

        containerTranslateX = getResources().getDimension(R.dimen.battery_container_end_x)
                - (mBatteryContainer.getWidth() * getContainerScaleOffset()) - containerLocation[0];
        containerTranslateY = (getResources().getDimension(R.dimen.battery_container_end_y)
                - (mBatteryContainer.getHeight() * getContainerScaleOffset()) - containerLocation[1]);

        desTranslateX = getResources().getDimension(R.dimen.battery_des_end_x)
                - mBatteryDes.getWidth() * getDesScaleOffset() - desLocation[0];
        desTranslateY = getResources().getDimension(R.dimen.battery_des_end_y)
                - mBatteryDes.getHeight() * getDesScaleOffset() - desLocation[1];

        // The status row moves only vertically and is not scaled, so no scale correction applies.
        statusTranslateY = getResources().getDimension(R.dimen.battery_status_end_y)
                - statusLocation[1];
    }

    private float getContainerScaleOffset() {
        // Half of the shrink fraction, which is how far each edge moves in when scaling about the
        // centre: (1 - 0.8) / 2 = 0.1 of the width or height.
        return (1 - containerScale) / 2;
    }

    private float getDesScaleOffset() {
        return (1 - desScale) / 2;
    }

    private void startEntranceAnimation() {
        // A linear 0 to 1 fraction over 800 ms that drives updateListener. The lifecycle overrides
        // only call their super methods.
        ValueAnimator animator = ValueAnimator.ofFloat(0.f, 1.f);
        animator.addUpdateListener(updateListener);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        });
        animator.setDuration(800);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    /**
     * Holds the activity only weakly so that queued messages do not keep a finished activity in
     * memory. handleMessage returns early once the activity has been collected.
     */
    private class ActivityHandler extends Handler {

        private WeakReference<HealthyChargeActivity> activityRef;

        public ActivityHandler(HealthyChargeActivity activity) {
            activityRef = new WeakReference<HealthyChargeActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            HealthyChargeActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
        }
    }

    private void initBatteryReceiver() {
        batteryReceiver = new BatteryChangeReceiver(this, this);
    }

    private void startChargeTagBlink() {
        // Fades the charge tag from fully opaque to transparent over 800 ms and back again,
        // repeating forever. A blink that already runs is kept.
        if (chargeTagAnimator != null && chargeTagAnimator.isRunning()) {
            return;
        }
        chargeTagAnimator = ObjectAnimator.ofPropertyValuesHolder(mChargeTag, PropertyValuesHolder.ofFloat(View.ALPHA, 1.0f, 0));
        chargeTagAnimator.setDuration(800);
        chargeTagAnimator.setRepeatCount(ValueAnimator.INFINITE);
        chargeTagAnimator.setRepeatMode(ValueAnimator.REVERSE);
        chargeTagAnimator.setInterpolator(new LinearInterpolator());
        chargeTagAnimator.start();
    }

    // Minutes left of the ten-minute trickle phase, as two digits.
    private String getTrickleRemainingText() {
        // Rounds the remaining milliseconds of the 600000 ms window up to whole minutes. For
        // example, 125000 ms after full charge gives ceil(475000 / 60000) = ceil(7.92) = 8, shown
        // as "08". Right at full charge the result is 10, which is returned as "10" without
        // padding. It is only called when isTrickleTimeElapsed is false, so the elapsed time is at
        // most ten minutes. With no stored full-charge time the countdown has not started: "10".
        if (PrefsUtil.getFullChargedTime(getApplicationContext()) == 0) {
            return "10";
        }
        int remaining = (int) Math.ceil(((600000 - (System.currentTimeMillis() - PrefsUtil.getFullChargedTime(getApplicationContext()))) * 1.0f) / 60000);
        if (remaining < 10) {
            return "0" + remaining;
        } else {
            return "10";
        }
    }

    /**
     * Continuous stage: the first link and the first two labels turn white, while the second link
     * and the trickle label stay grey.
     */
    private void showContinuousStatus() {
        mSpeedProgress.setVisibility(View.GONE);
        mTrickleProgress.setVisibility(View.GONE);
        mContinuousProgress.setVisibility(View.VISIBLE);
        mLinkOne.setBackgroundColor(getResources().getColor(R.color.text_white));
        mLinkTwo.setBackgroundColor(getResources().getColor(R.color.text_light_gray));
        mTvSpeed.setTextColor(getResources().getColor(R.color.text_white));
        mTvContinuous.setTextColor(getResources().getColor(R.color.text_white));
        mTvTrickle.setTextColor(getResources().getColor(R.color.text_light_gray));
        startRotateAnimation(mContinuousProgress);
    }

    /**
     * Trickle stage: both links and all three labels turn white, marking every stage as reached.
     */
    private void showTrickleStatus() {
        mSpeedProgress.setVisibility(View.GONE);
        mTrickleProgress.setVisibility(View.VISIBLE);
        mContinuousProgress.setVisibility(View.GONE);
        mLinkOne.setBackgroundColor(getResources().getColor(R.color.text_white));
        mLinkTwo.setBackgroundColor(getResources().getColor(R.color.text_white));
        mTvSpeed.setTextColor(getResources().getColor(R.color.text_white));
        mTvContinuous.setTextColor(getResources().getColor(R.color.text_white));
        mTvTrickle.setTextColor(getResources().getColor(R.color.text_white));
        startRotateAnimation(mTrickleProgress);
    }

    /**
     * A stored full-charge time of 0 means no start time is recorded, so this counts as not
     * elapsed. Otherwise it reports true once more than 600000 ms (ten minutes) have passed since
     * that time.
     */
    private boolean isTrickleTimeElapsed() {
        if (PrefsUtil.getFullChargedTime(getApplicationContext()) == 0) {
            return false;
        }
        return System.currentTimeMillis() - PrefsUtil.getFullChargedTime(getApplicationContext()) > 600000;
    }

    /**
     * Speed stage: only the first label is white, and both links and the later labels stay grey.
     */
    private void showSpeedStatus() {
        Log.d(TAG, "setSpeedStatus: ");
        mSpeedProgress.setVisibility(View.VISIBLE);
        mTrickleProgress.setVisibility(View.GONE);
        mContinuousProgress.setVisibility(View.GONE);
        mLinkOne.setBackgroundColor(getResources().getColor(R.color.text_light_gray));
        mLinkTwo.setBackgroundColor(getResources().getColor(R.color.text_light_gray));
        mTvSpeed.setTextColor(getResources().getColor(R.color.text_white));
        mTvContinuous.setTextColor(getResources().getColor(R.color.text_light_gray));
        mTvTrickle.setTextColor(getResources().getColor(R.color.text_light_gray));
        startRotateAnimation(mSpeedProgress);
    }

    /**
     * The speed, continuous and trickle dialogs open on pages 1, 2 and 3, matching the order in
     * which showTipsDialog fills tipViews.
     */
    public void showSpeedDialog() {
        showTipsDialog(1);
    }

    @Override
    public void onBatteryChanged(Intent intent) {
        // Missing extras default to 0, and the percent comes from level and scale through
        // BatteryLevelCalculator.
        int currentLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int totalLevel = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
        batteryPercent = BatteryLevelCalculator.calculatePercent(currentLevel, totalLevel);
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
        // A full battery still counts as charging, so a plugged-in device at 100% goes to the
        // trickle or completed branches rather than showing usage time.
        charging = status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL;
        mTvBatteryProgress.setText(batteryPercent + "%");
        updateBatteryImage(batteryPercent);
        // Must run after charging and batteryPercent are set, because updateStatusByPercent reads
        // the charging field.
        updateStatusByPercent(batteryPercent);
        if (!charging) {
            mChargeTag.setVisibility(View.GONE);
            if (chargeTagAnimator != null && chargeTagAnimator.isRunning()) {
                chargeTagAnimator.end();
            }
        } else {
            mChargeTag.setVisibility(View.VISIBLE);
            startChargeTagBlink();

        }
        if (charging) {
            mChargeTag.setVisibility(View.VISIBLE);
        } else {
            mChargeTag.setVisibility(View.GONE);
        }
        // Four cases. Charging below 100% shows the estimated charge time. At 100% within ten
        // minutes of full charge it shows a "00" hour and the trickle countdown. At 100% after
        // that it shows the completed text and hides the value with INVISIBLE, which keeps its
        // layout space. When not charging it shows stored usage time. The ten-minute check uses
        // the current clock at each broadcast, so the switch to completed appears with the first
        // broadcast after the window ends.
        if (charging && batteryPercent != 100) {
            mChargeValue.setVisibility(View.VISIBLE);
            usingUsageTime = false;
            inTrickleMode = false;
            mTimeLeftDes.setText(R.string.charging_time);

            mTimeLeftHourValue.setText(BatteryLevelCalculator.getChargeTimeHours(getApplicationContext(), intent, batteryPercent));
            mTimeLeftMinutesValue.setText(BatteryLevelCalculator.getChargeTimeMinutes(getApplicationContext(), intent, batteryPercent));
        } else if (charging && batteryPercent == 100 && !isTrickleTimeElapsed()) {
            mChargeValue.setVisibility(View.VISIBLE);
            inTrickleMode = true;
            mTimeLeftDes.setText(R.string.trickle_charging_time);
            mTimeLeftHourValue.setText("00");
            mTimeLeftMinutesValue.setText(getTrickleRemainingText());
        } else if (charging && batteryPercent == 100 && isTrickleTimeElapsed()) {
            inTrickleMode = false;
            mTimeLeftDes.setText(R.string.charged_completed);
            mChargeValue.setVisibility(View.INVISIBLE);
        } else {
            mChargeValue.setVisibility(View.VISIBLE);
            usingUsageTime = true;
            inTrickleMode = false;
            mTimeLeftDes.setText(R.string.usage_time);
            // The same stored usage value is split into an hour part and a minute part for the two
            // text fields.
            String hours = CoolerUtils.formatHours(PrefsUtil.getUsageTime(getApplicationContext()));
            String mins = CoolerUtils.formatMinutes(PrefsUtil.getUsageTime(getApplicationContext()));
            mTimeLeftHourValue.setText(hours);
            mTimeLeftMinutesValue.setText(mins);
        }
    }

    public void showContinuousDialog() {
        showTipsDialog(2);
    }

    public void showTrickleDialog() {
        showTipsDialog(3);
    }

}
