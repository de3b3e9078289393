/*
 * Draws four ring bitmaps stacked about the view's centre, each turned by its own angle. The
 * constructors load the bitmaps and the density. startAnimations runs four endlessly repeating
 * animators together: rings one and three turn counter-clockwise in 4 s and 2 s, and rings two and
 * four turn clockwise in 3 s and 2.5 s. Only ring four's listener calls invalidate, so the other
 * rings' new angles are drawn on the redraws it triggers.
 */
package tech.renmeto.battery.windowmanager;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;

import tech.renmeto.battery.R;

public class RotateAnimView extends View {
    private Bitmap circleOneBitmap;
    private Bitmap circleTwoBitmap;
    private Bitmap circleThreeBitmap;
    private Bitmap circleFourBitmap;
    private float circleOneAngle;
    private float circleTwoAngle;
    private float circleThreeAngle;
    private float circleFourAngle;
    /**
     * Insets in dp from the top-left, scaled by density in onDraw: at density 2, rings two, three
     * and four are drawn at 64, 96 and 150 px.
     */
    private final float circleTwoOffset = 32f;
    private final float circleThreeOffset = 48f;
    private final float circleFourOffset = 75f;
    /**
     * Set in loadBitmaps, so it is ready before the first onDraw.
     */
    private float density;
    private AnimatorSet animatorSet;
    private LinearInterpolator interpolator;

    public RotateAnimView(Context context) {
        super(context);
        loadBitmaps();
    }

    public RotateAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadBitmaps();
    }

    public RotateAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadBitmaps();
    }

    /**
     * Called by each constructor, so the bitmaps and density are set however the view is created.
     */
    private void loadBitmaps() {
        circleOneBitmap = loadBitmap(R.drawable.deep_cooler_circle_one);
        circleTwoBitmap = loadBitmap(R.drawable.deep_cooler_circle_two);
        circleThreeBitmap = loadBitmap(R.drawable.deep_cooler_circle_three);
        circleFourBitmap = loadBitmap(R.drawable.deep_cooler_circle_four);
        density = getResources().getDisplayMetrics().density;
    }

    public Bitmap loadBitmap(int resource) {
        // The resource must be a bitmap drawable; any other kind fails the cast.
        return ((BitmapDrawable) getContext().getResources().getDrawable(resource)).getBitmap();
    }

    /**
     * Builds fresh animators on each call, and keeps the set so stopAnimations can reach its
     * children.
     */
    public void startAnimations() {
        Animator circleOneAnim = getCircleOneAnim();
        Animator circleTwoAnim = getCircleTwoAnim();
        Animator circleThreeAnim = getCircleThreeAnim();
        Animator circleFourAnim = getCircleFourAnim();

        animatorSet = new AnimatorSet();
        animatorSet.playTogether(circleOneAnim, circleTwoAnim, circleThreeAnim, circleFourAnim);
        animatorSet.start();
    }

    /**
     * Does nothing before the first startAnimations; otherwise it ends each child animator of the
     * last set.
     */
    public void stopAnimations() {
        if (animatorSet != null) {
            ArrayList<Animator> anims = animatorSet.getChildAnimations();
            for (Animator anim : anims) {
                if (anim != null) {
                    anim.end();
                }
            }
        }
    }

    public Animator getCircleFourAnim() {
        // Runs from 0 to 360 and restarts at 0, which draws the same as 360, so the turn has no
        // visible jump. Its invalidate drives the redraws for all four rings.
        Animator anim = ValueAnimator.ofFloat(0, 360);

        ((ValueAnimator)anim).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                circleFourAngle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        anim.setDuration(2500);
        ((ValueAnimator)anim).setRepeatCount(ValueAnimator.INFINITE);
        ((ValueAnimator)anim).setRepeatMode(ValueAnimator.RESTART);
        ((ValueAnimator)anim).setInterpolator(interpolator);
        return anim;
    }

    public Animator getCircleOneAnim(){
        // There is no invalidate here: the angle is stored and picked up on ring four's next
        // redraw. Sweeping to −360 turns this ring the other way.
        Animator anim = ValueAnimator.ofFloat(0, -360);

        ((ValueAnimator)anim).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                circleOneAngle = (float) animation.getAnimatedValue();
            }
        });
        anim.setDuration(4000);
        ((ValueAnimator)anim).setRepeatCount(ValueAnimator.INFINITE);
        ((ValueAnimator)anim).setRepeatMode(ValueAnimator.RESTART);
        ((ValueAnimator)anim).setInterpolator(interpolator);
        return anim;
    }

    public Animator getCircleThreeAnim(){
        // Counter-clockwise and the fastest ring at 2 s per turn; its angle also waits for ring
        // four's redraw.
        Animator anim = ValueAnimator.ofFloat(0, -360);

        ((ValueAnimator)anim).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                circleThreeAngle = (float) animation.getAnimatedValue();
            }
        });
        anim.setDuration(2000);
        ((ValueAnimator)anim).setRepeatCount(ValueAnimator.INFINITE);
        ((ValueAnimator)anim).setRepeatMode(ValueAnimator.RESTART);
        ((ValueAnimator)anim).setInterpolator(interpolator);
        return anim;
    }

    public Animator getCircleTwoAnim(){
        Animator anim = ValueAnimator.ofFloat(0, 360);

        ((ValueAnimator)anim).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                circleTwoAngle = (float) animation.getAnimatedValue();
            }
        });
        anim.setDuration(3000);
        ((ValueAnimator)anim).setRepeatCount(ValueAnimator.INFINITE);
        ((ValueAnimator)anim).setRepeatMode(ValueAnimator.RESTART);
        ((ValueAnimator)anim).setInterpolator(interpolator);
        return anim;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 第一层背景
        canvas.rotate(circleOneAngle, getMeasuredWidth() / 2, getMeasuredHeight() / 2);
        // Rotating by the angle about the centre and then by its negative puts the canvas back for
        // the next layer without save and restore; the pivot uses integer halves of the measured
        // size.
        canvas.drawBitmap(circleOneBitmap, 0, 0, null);
        canvas.rotate(-circleOneAngle, getMeasuredWidth() / 2, getMeasuredHeight() / 2);

        // 第二层背景
        canvas.rotate(circleTwoAngle, getMeasuredWidth() / 2, getMeasuredHeight() / 2);
        // Ring two is drawn at its inset so it sits inside ring one, while its rotation still
        // pivots on the view centre.
        canvas.drawBitmap(circleTwoBitmap, circleTwoOffset * density, circleTwoOffset * density, null);
        canvas.rotate(-circleTwoAngle, getMeasuredWidth() / 2, getMeasuredHeight() / 2);

        // 第三层背景
        canvas.rotate(circleThreeAngle, getMeasuredWidth() / 2, getMeasuredHeight() / 2);
        canvas.drawBitmap(circleThreeBitmap, circleThreeOffset * density, circleThreeOffset * density, null);
        canvas.rotate(-circleThreeAngle, getMeasuredWidth() / 2, getMeasuredHeight() / 2);

        // 第四层背景
        canvas.rotate(circleFourAngle, getMeasuredWidth() / 2, getMeasuredHeight() / 2);
        canvas.drawBitmap(circleFourBitmap, circleFourOffset * density, circleFourOffset * density, null);
        canvas.rotate(-circleFourAngle, getMeasuredWidth() / 2, getMeasuredHeight() / 2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Leaves sizing to View's default, so the size comes from the layout or the suggested
        // minimum, not from the bitmaps.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
