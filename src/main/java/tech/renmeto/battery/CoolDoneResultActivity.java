/*
 * Shows the cooling-finished result screen: once the snow icon has been laid out, it drops the
 * icon from above the circle into place while spinning it, and it can also fade the root
 * background when the launching intent asks for that. onCreate binds the views, reads the
 * "animAction" extra and registers a layout listener that calls animateSnow a single time.
 * animateSnow starts animateBackgroundColor when it was requested, and both animations run for
 * 1200 ms at a linear rate. onResume logs the screen and, when an ad is ready, builds
 * bottom-anchored layout parameters.
 */
package tech.renmeto.battery;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import tech.renmeto.battery.ad.helper.AdHelper;
import tech.renmeto.battery.cooler.listener.SafeClickListener;
import tech.renmeto.battery.util.EventTracker;
import tech.renmeto.battery.util.LogUtil;

public class CoolDoneResultActivity extends BaseActivity {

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

    @BindView(R.id.root_view)
    FrameLayout mRootView;

    private boolean animationEnabled = true;

    private boolean animationStarted = false;

    private boolean animActionRequested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cool_result);
        ButterKnife.bind(this);

        Intent data = getIntent();
        if (data.getExtras() != null) {
            // getBooleanExtra returns false when the key is absent; when it is true the root is
            // painted with the red start color right away, before the first layout starts any
            // animation.
            animActionRequested = data.getBooleanExtra("animAction", false);
            if (animActionRequested) {
                int redStart = getResources().getColor(R.color.red_start_color);
                mRootView.setBackgroundColor(redStart);
            }
        }

        findViewById(R.id.back).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                onBackPressed();
            }
        });

        // The offset in animateSnow needs measured heights, which are still zero before layout, so
        // the animation waits for a global layout pass.
        mSnow.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Log.d("CoolDoneResultActivity", "onGlobalLayout: ");
                // The listener is never removed and runs on every layout pass, so this flag limits
                // animateSnow to the first pass.
                if (!animationStarted) {
                    animationStarted = true;
                    animateSnow();
                }
            }
        });

    }

    private boolean destroyed;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The animator's start callback reads this flag and skips event logging once the activity
        // has been destroyed.
        destroyed = true;
    }

    private void animateSnow() {
        if (animActionRequested) {
            animateBackgroundColor();
        }
        float density = getResources().getDisplayMetrics().density;
        // Start the snow icon just above the circle, then drop it into place while spinning
        final float offset = (mCircle.getMeasuredHeight() - mSnow.getMeasuredHeight()) / 2 + mSnow.getMeasuredHeight() + 8 * density;
        // Measured heights are ints, so the halving truncates: with a circle of 201 px, a snow
        // icon of 80 px and density 2, the offset is 121/2 = 60, plus 80, plus 16, which gives 156
        // px.
        mSnow.setTranslationY(-offset);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The fraction goes linearly from 0 to 1; at 0.5 the icon sits at -78 px for the
                // 156 px example and has turned 180 degrees about its Y axis.
                float value = animation.getAnimatedFraction();
                mSnow.setTranslationY(-offset * (1f - value));
                mSnow.setRotationY(360 * value);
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
                if (!destroyed) {
                    EventTracker.logEvent("main_page",
                            "main_page_cooler",
                            "cool_down_result");
                }
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(1200);
        animator.start();
    }

    private void animateBackgroundColor() {
        int firstStartColor = getResources().getColor(R.color.main_bg_color_blue);
        int firstEndColor = getResources().getColor(R.color.main_bg_color_red);
        int secondStartColor = getResources().getColor(R.color.main_bg_color_blue);
        int secondEndColor = getResources().getColor(R.color.main_bg_color_red);

        // Each holder is given its red color first, so both run from red to blue with
        // ArgbEvaluator blending each channel; only "startColor" is applied, to the root
        // background.
        ValueAnimator anim = ValueAnimator.ofPropertyValuesHolder(
                PropertyValuesHolder.ofObject("startColor", new ArgbEvaluator(), firstEndColor, firstStartColor),
                PropertyValuesHolder.ofObject("endColor", new ArgbEvaluator(), secondEndColor, secondStartColor));
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentStartColor = (int) animation.getAnimatedValue("startColor");
                mRootView.setBackgroundColor(currentStartColor);
            }
        });
        anim.setDuration(1200);
        anim.setInterpolator(new LinearInterpolator());
        anim.start();
    }

    private boolean enabled = true;

    @Override
    protected void onResume() {
        super.onResume();
        EventTracker.logScreen("screen_cooler_page");
        // When an ad is ready, the parameters span the full width, wrap their height and sit at
        // the bottom, with a margin taken from a dimension resource.
        if (AdHelper.isAdReady(getApplicationContext())) {
            LogUtil.logDebug("CoolDoneResultActivity", "onresume");
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = (int) getResources().getDimension(R.dimen.clean_activity_ad_margin_bottom);
            params.gravity = Gravity.BOTTOM;
        }
    }

}
