/*
 * Computes each frame of a bubble's flight as a point on a cubic Bezier curve from the start
 * particle to the end particle, through two control points fixed at construction. Position changes
 * every frame. Scale, alpha and bitmap are copied from the start side, and rotation grows from 0
 * to the start value's angle.
 */
package tech.renmeto.battery.view.particle;

import android.animation.TypeEvaluator;
import android.graphics.Bitmap;
import android.graphics.PointF;

import java.util.Random;

public class BubbleEvaluator implements TypeEvaluator {

    private int startHeight;
    private int startWidth;
    private PointF control1;
    private PointF control2;
    private Bitmap bitmap;
    private final Random random;

    public BubbleEvaluator(int startWidth, int startHeight, Bitmap bitmap, PointF control1, PointF control2) {
        this.startWidth = startWidth;
        this.startHeight = startHeight;
        this.bitmap = bitmap;
        this.control1 = control1;
        this.control2 = control2;
        random = new Random();
    }

    /**
     * fraction is the curve parameter and t is its complement. For fraction 0.5 the weights are
     * 0.125, 0.375, 0.375 and 0.125 for start, control1, control2 and end. A new particle is
     * returned on each call, so callers may keep it.
     */
    public BubbleParticle interpolate(float fraction, BubbleParticle startValue, BubbleParticle endValue) {
        float t = 1 - fraction;
        BubbleParticle particle = new BubbleParticle();
        //使用公式P = (1-t)^3*P0 + 3t(1-t)^2*P1+3t^2*(1-t)*P2+t^3*P3;计算P点位置
        float startWeight = t * t * t;
        float threeT = 3 * t;
        float control1Weight = t * threeT * fraction;
        float control2Weight = threeT * fraction * fraction;
        float endWeight = fraction * fraction * fraction;
        particle.x = startValue.x * startWeight + control1.x * control1Weight + control2.x * control2Weight
                + endValue.x * endWeight;
        particle.y = startWeight * startValue.y + control1Weight * control1.y + control2Weight * control2.y
                + endWeight * endValue.y;
        particle.bitmap = this.bitmap;
        particle.scale = startValue.scale;
        particle.rotation = fraction * startValue.rotation;
        particle.alpha = startValue.alpha;
        return particle;
    }


    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        // Both values must be BubbleParticle, or the cast throws ClassCastException.
        return interpolate(fraction, (BubbleParticle) startValue, (BubbleParticle) endValue);
    }
}
