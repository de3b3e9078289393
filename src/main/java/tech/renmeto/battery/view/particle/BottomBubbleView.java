/*
 * Sends up a steady stream of bubble bitmaps that rise from below the view's bottom edge to a line
 * endY dp from the top, each along a random cubic curve. A Handler message loop calls
 * spawnParticle every 200 to 699 ms while animEnd is false, and each spawn starts a ValueAnimator
 * driven by BubbleEvaluator. Each animator's update listener stores its latest BubbleParticle in
 * particles under a key it shares with its remover, which deletes that entry when the animator
 * ends or is cancelled. dispatchDraw paints every particle still in the map over the children.
 * startAnimation and stopAnimation start and stop the spawning loop, while bubbles already in
 * flight finish their run.
 */
package tech.renmeto.battery.view.particle;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import tech.renmeto.battery.R;

public class BottomBubbleView extends FrameLayout {
    private int viewHeight;
    private int viewWidth;
    private float density;
    private Random random;
    private Paint paint;
    private Rect srcRect;
    private Rect dstRect;
    private Matrix matrix;
    private int endY;
    /**
     * Holds the current frame of each live bubble, keyed by its ParticleUpdater's hashCode.
     * Updates add entries and ParticleRemover deletes them.
     */
    private SparseArray<BubbleParticle> particles = new SparseArray<>();
    private ArrayList<Animator> animators = new ArrayList<>();
    private List<Bitmap> bitmaps = new ArrayList<>();
    private boolean hasStartAnim;
    private boolean animEnd;
    //一个粒子动画效果的基本过程
    /*
     1. 到达预定义的时间间隔后产生一个新的粒子，并配置期初始状态。
     2. 在粒子的生命期内，计算每个粒子的当前状态。
     3. 将已届满其生命周期的粒子注销。
     4. 将粒子绘制到屏幕上。
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Message 1 is the only one handled. It reschedules itself, so one chain runs until
            // animEnd is set or stopAnimation clears the queue. The Handler is bound to the looper
            // of the thread that builds the view.
            if (msg.what == 1) {
                //产生新粒子
                spawnParticle();
                //延迟产生下一个气泡
                if (!animEnd) {
                    handler.sendEmptyMessageDelayed(1, 200 + random.nextInt(500));
                }
            }
            return true;
        }
    });

    //粒子动画更新事件
    class ParticleUpdater implements ValueAnimator.AnimatorUpdateListener {

        /**
         * Each call replaces the stored frame, because the evaluator returns a new BubbleParticle
         * per frame. postInvalidate then schedules dispatchDraw.
         */
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            particles.put(this.hashCode(), (BubbleParticle) animation.getAnimatedValue());
            BottomBubbleView.this.postInvalidate();
        }
    }

    //粒子对象销毁事件
    class ParticleRemover extends AnimatorListenerAdapter {
        private final int particleKey;

        public ParticleRemover(int particleKey) {
            this.particleKey = particleKey;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            super.onAnimationCancel(animation);
            particles.remove(particleKey);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            particles.remove(particleKey);
        }
    }

    /**
     * endY is in dp, and spawnParticle multiplies it by density. initView sets it to 200.
     */
    public void setEndY(int endY) {
        this.endY = endY;
    }

    public void setAnimEnd(boolean animEnd) {
        this.animEnd = animEnd;
    }

    public BottomBubbleView(@NonNull Context context) {
        super(context);
        initView();
    }

    public BottomBubbleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BottomBubbleView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void spawnParticle() {
        // Before the first measure, the display size is used so bubbles still get a path.
        // viewHeight must be at least 4 here, since Random.nextInt below needs a positive bound.
        if (viewHeight == 0 || viewWidth == 0) {
            //尚未测量时使用屏幕尺寸
            viewHeight = getResources().getDisplayMetrics().heightPixels;
            viewWidth = getResources().getDisplayMetrics().widthPixels;
        }
        BubbleParticle startValue = new BubbleParticle();
        BubbleParticle endValue = new BubbleParticle();
        PointF c1 = new PointF();
        PointF c2 = new PointF();

        // The bubble starts 200 dp below the bottom edge so it enters from off screen. Its scale
        // falls between 0.45 and 0.70.
        startValue.y = viewHeight + density * 200;
        startValue.scale = (float) (Math.random() * 0.25) + 0.45f;
        endValue.y = endY * density;

        // x is the horizontal center shifted by up to 10 dp either way, at both start and end.
        // Rotation falls between 60 and 299 degrees and alpha between 125 and 254.
        startValue.x = viewWidth / 2 + (random.nextBoolean() ? random.nextFloat() * 10 : random.nextFloat() * -10) * density;
        //初始旋转角度
        startValue.rotation = 60 + random.nextInt(240);
        //透明度
        startValue.alpha = 125 + random.nextInt(125 + 5);

        endValue.x = viewWidth / 2 + (random.nextBoolean() ? random.nextFloat() * 10 : random.nextFloat() * -10) * density;

        //两个控制点
        c1.x = startValue.x + (random.nextBoolean() ? random.nextFloat() * 4 : random.nextFloat() * -4) * density;
        c2.x = startValue.x + (random.nextBoolean() ? random.nextFloat() * 4 : random.nextFloat() * -4) * density;

        //控制点的y值位于高度的1/4到5/6之间
        c1.y = viewHeight / 4 + random.nextInt(viewHeight / 4);
        // For example, with viewHeight 1200, c1.y falls in 300 to 599 and c2.y in 600 to 999.
        // Control x values stay within 4 dp of the start x, so the path sways only slightly.
        c2.y = viewHeight / 2 + random.nextInt(viewHeight / 3);

        // One bitmap is picked per bubble. initView adds only one, and an empty list would make
        // nextInt throw.
        Bitmap bitmap = bitmaps.get(random.nextInt(bitmaps.size()));

        ValueAnimator particleAnimator = ValueAnimator.ofObject(new BubbleEvaluator(viewWidth, viewHeight, bitmap, c1,
                c2), startValue, endValue);

        //加速插值器
        float accelerateValue = random.nextFloat() + 0.5f;
        // The factor lies between 0.5 and 1.5, so bubbles start slowly and speed up, some more
        // sharply than others. The duration is 3000 to 3499 ms.
        particleAnimator.setInterpolator(new AccelerateInterpolator(accelerateValue));
        ParticleUpdater listener = new ParticleUpdater();
        particleAnimator.addUpdateListener(listener);
        // The remover gets the updater's hashCode so that both touch the same particles entry.
        particleAnimator.addListener(new ParticleRemover(listener.hashCode()));
        particleAnimator.setDuration(3000 + random.nextInt(500));
        particleAnimator.start();
    }

    private void initView() {
        paint = new Paint();
        paint.setAntiAlias(true);
        random = new Random();
        density = getResources().getDisplayMetrics().density;
        bitmaps.add(loadBitmap(R.drawable.charge_bubble_ic));
        srcRect = new Rect();
        dstRect = new Rect();
        matrix = new Matrix();
        endY = 200;
    }

    public Bitmap loadBitmap(int id) {
        return BitmapFactory.decodeResource(getContext().getResources(), id);
    }

    public void startAnimation() {
        // Clearing animEnd first lets a stopped loop restart. hasStartAnim keeps a second call
        // from starting a parallel message chain.
        animEnd = false;
        if (!hasStartAnim) {
            hasStartAnim = true;
            handler.sendEmptyMessage(1);
        }
    }

    public void setHasStartAnim(boolean hasStartAnim) {
        this.hasStartAnim = hasStartAnim;
    }

    public void stopAnimation() {
        animEnd = true;
        hasStartAnim = false;
        if (handler != null) {
            // Only pending spawn messages are removed. Running animators are left to finish and
            // remove their own particles.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        Log.d("ParticleView", "particle size--->" + particles.size());
        for (int i = 0; i < particles.size(); i++) {
            BubbleParticle particle = particles.valueAt(i);
            //这里需要对图片的大小进行缩放,设置dstRect
            //首先在x轴y轴上偏移translate
            //再进行旋转rotate
            srcRect.left = 0;
            srcRect.top = 0;
            srcRect.right = particle.bitmap.getWidth();
            srcRect.bottom = particle.bitmap.getHeight();
            dstRect.left = (int) (particle.x);
            dstRect.top = (int) (particle.y);
            dstRect.right = (int) (dstRect.left + particle.scale * particle.bitmap.getWidth());
            dstRect.bottom = (int) (dstRect.top + particle.scale * particle.bitmap.getHeight());
            // The pre-calls compose so that the bitmap is scaled first, then rotated about its
            // top-left corner, then moved to (x, y). Alpha is applied through the paint.
            matrix.reset();
            matrix.preTranslate(particle.x, particle.y);
            matrix.preRotate(particle.rotation);
            matrix.preScale(particle.scale, particle.scale);
            paint.setAlpha(particle.alpha);
            canvas.drawBitmap(particle.bitmap, matrix, paint);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measured size feeds the start, end and control points in spawnParticle.
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
