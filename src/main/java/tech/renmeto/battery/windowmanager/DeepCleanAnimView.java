/*
 * Shows a clean animation for one app: an icon, a formatted description and a circular progress
 * inside a container from the inflated layout. Each setImageDrawable resets the icon color, the
 * progress and the container scale, then runs a scan cycle. In that cycle the progress fills over
 * 600 ms, then drains over 600 ms while the icon fades to grayscale, and both listeners are told
 * at the end. playExitAnimation runs a separate chain that fades the icon and text, shrinks the
 * container, fades the whole view and then calls onFadeOutEnd.
 */
package tech.renmeto.battery.windowmanager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import tech.renmeto.battery.R;

public class DeepCleanAnimView extends FrameLayout {
    private RotateAnimView container;
    private DeepCleanCircleProgress progress;
    private ImageView appIcon;
    private TextView appName;
    /**
     * Notified together with normalCleanListener when a scan cycle ends. Either may be null.
     */
    private DeepCleanOverlay.AnimEndListener animEndListener;
    private LinearInterpolator interpolator;
    /**
     * Holds the running scan cycle so a new setImageDrawable can cancel it.
     */
    private AnimatorSet animatorSet;
    private NormalCleanListener normalCleanListener;

    public DeepCleanAnimView(Context context) {
        super(context);
        initViews(context);
    }

    public DeepCleanAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public DeepCleanAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * A value of 1 leaves the icon's colors unchanged and 0 turns it fully gray. A new filter is
     * built on each call, and during the draining half that happens once per frame.
     */
    private void applySaturation(float saturation) {
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(saturation);
        appIcon.clearColorFilter();
        ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
        appIcon.setColorFilter(colorFilter);
    }

    private void initViews(Context context) {
        interpolator=new LinearInterpolator();
        // Inflating with this view as root attaches the layout's views to this FrameLayout. The
        // casts require each id to map to exactly that view type.
        View contentView = View.inflate(context, R.layout.deep_clean_layout, this);
        container = (RotateAnimView) contentView.findViewById(R.id.container);
        appName = (TextView) contentView.findViewById(R.id.clean_app_name);
        progress = (DeepCleanCircleProgress) contentView.findViewById(R.id.progress);
        appIcon = (ImageView) contentView.findViewById(R.id.app_icon);

    }

    private void startCleanAnim() {
        // A scan still running is dropped without its end callbacks, so each scan ends once.
        if (animatorSet != null) {
            animatorSet.removeAllListeners();
            animatorSet.cancel();
        }
        animatorSet = new AnimatorSet();
        // The fill runs first and then the drain, taking about 1300 ms including the 100 ms start
        // delay.
        animatorSet.playSequentially(getProgressAnim(), getProgressReverseAnim());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (animEndListener != null) {
                    animEndListener.onEnd();
                }
                if (normalCleanListener != null) {
                    normalCleanListener.onNormalCleanEnd();
                }

            }
        });
        animatorSet.setStartDelay(100);
        animatorSet.start();
    }

    /**
     * 扫描进度转一圈
     */
    private Animator getProgressAnim() {
        ValueAnimator progressAnim = ValueAnimator.ofFloat(0, 1);
        progressAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated fraction is used, so progress goes from 0 to 100 with linear
                // timing.
                progress.setProgress(100 * animation.getAnimatedFraction());

            }
        });
        progressAnim.setDuration(600);
        progressAnim.setInterpolator(interpolator);
        return progressAnim;

    }

    /**
     * 将扫描进度转回去
     */
    private Animator getProgressReverseAnim() {
        ValueAnimator progressAnim = ValueAnimator.ofFloat(0, 1);
        progressAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Progress and saturation fall together. At fraction 0.25, progress is 75 and
                // saturation is 0.75.
                progress.setProgress(100 - animation.getAnimatedFraction() * 100);
                applySaturation(1f - 1f * animation.getAnimatedFraction());

            }
        });
        progressAnim.setDuration(600);
        progressAnim.setInterpolator(interpolator);
        return progressAnim;

    }

    /**
     * 缩放动画
     */
    private Animator getContainerScaleInAnim() {
       PropertyValuesHolder yScale = PropertyValuesHolder.ofFloat(SCALE_Y, 1.15f, 1.0f);
        PropertyValuesHolder xScale = PropertyValuesHolder.ofFloat(SCALE_X, 1.15f, 1.0f);
        final ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(container, yScale, xScale);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = animation.getAnimatedFraction();
                applySaturation(1.0f - value);
                progress.setProgress(100 - animation.getAnimatedFraction() * 100);

            }
        });
        animator.setDuration(600);
        animator.setInterpolator(interpolator);
        return animator;
    }

    private Animator getContainerScaleUpAnim() {
        PropertyValuesHolder yScale = PropertyValuesHolder.ofFloat(SCALE_Y, 1.0f, 1.15f);
        PropertyValuesHolder xScale = PropertyValuesHolder.ofFloat(SCALE_X, 1.0f, 1.15f);
        final ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(container, yScale, xScale);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress.setProgress(animation.getAnimatedFraction() * 100);

            }
        });
        animator.setDuration(600);
        animator.setInterpolator(interpolator);
        return animator;
    }

    public void startRotate() {
        container.startAnimations();
    }

    public void stopRotate() {
        container.stopAnimations();
    }

    /**
     * The icon and name fade together over 350 ms, then the container shrinks to zero over 400 ms,
     * and only after that does the view itself fade. This set is a local variable, so the cancel
     * in startCleanAnim does not stop it.
     */
    public void playExitAnimation() {
        PropertyValuesHolder alphaAppIcon = PropertyValuesHolder.ofFloat(ALPHA, 1.0f, 0f);
        final ObjectAnimator alphaAppIconAnim = ObjectAnimator.ofPropertyValuesHolder(appIcon, alphaAppIcon);
        alphaAppIconAnim.setDuration(350);
        alphaAppIconAnim.setInterpolator(interpolator);

        PropertyValuesHolder alphaTextName = PropertyValuesHolder.ofFloat(ALPHA, 1.0f, 0f);
        final ObjectAnimator alphaTextNameAnim = ObjectAnimator.ofPropertyValuesHolder(appName, alphaTextName);
        alphaTextNameAnim.setDuration(350);
        alphaTextNameAnim.setInterpolator(interpolator);

        PropertyValuesHolder yScale = PropertyValuesHolder.ofFloat(SCALE_Y, 1.0f, 0.0f);
        PropertyValuesHolder xScale = PropertyValuesHolder.ofFloat(SCALE_X, 1.0f, 0.0f);
        final ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(container, yScale, xScale);
        animator.setDuration(400);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                fadeOutView();
            }
        });
        animator.setInterpolator(interpolator);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(alphaAppIconAnim).with(alphaTextNameAnim).before(animator);
        animatorSet.start();

    }

    /**
     * Fades the whole view to alpha 0 in 50 ms, then reports onFadeOutEnd. setImageDrawable does
     * not restore this alpha, nor the icon and name alphas set by the exit.
     */
    private void fadeOutView(){
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat(ALPHA, 1.0f, 0f);
        ObjectAnimator fadeOutAnimator = ObjectAnimator.ofPropertyValuesHolder(this, alpha);
        fadeOutAnimator.setDuration(50);
        fadeOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if(normalCleanListener!=null){
                    normalCleanListener.onFadeOutEnd();
                }
            }
        });
        fadeOutAnimator.start();
    }
    public void setAnimEndListener(DeepCleanOverlay.AnimEndListener listener) {
        this.animEndListener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setAppName(String name) {
        // name is put into the format placeholder of the deep_clean_des string, using the default
        // locale.
        String des = String.format(getResources().getString(R.string.deep_clean_des), name);
        appName.setText(des);
    }

    public void setImageDrawable(Drawable drawable) {
        // Full color, empty progress and unit scale are restored before a new cycle, because an
        // earlier cycle or exit may have changed them.
        applySaturation(1f);
        appIcon.setImageDrawable(drawable);
        progress.setProgress(0);
        container.setScaleX(1.0f);
        container.setScaleY(1.0f);
        startCleanAnim();
    }

    public void setNormalCleanAnimEndListener(NormalCleanListener listener) {
        this.normalCleanListener = listener;
    }

    /**
     * onNormalCleanEnd follows each completed scan cycle. onFadeOutEnd follows the end of
     * playExitAnimation.
     */
    public interface NormalCleanListener {
        void onNormalCleanEnd();

        void onFadeOutEnd();
    }
}
