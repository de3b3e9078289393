/*
 * Draws a circle filled from the bottom in proportion to progress over max, with an optional
 * centred label. The constructor reads the XML attributes through loadAttributes and then builds
 * the paints. Every setter stores its value and calls invalidate, which is overridden to rebuild
 * the text paint before redrawing, so colour and size changes reach the next onDraw. onMeasure
 * sets the arc bounds that onDraw uses, and the fields round-trip through a Bundle on save and
 * restore.
 */
package tech.renmeto.battery.windowmanager;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import tech.renmeto.battery.R;

public class DeepCleanCircleProgress extends View {
    private float textSize;
    private int textColor;
    private int finishedColor;
    private int unfinishedColor;
    private int max;
    private boolean showText;
    private Paint textPaint;
    private Paint unfinishedPaint = new Paint();
    private Paint finishedPaint = new Paint();
    /**
     * setProgress wraps values above max modulo max; any other value is kept as given.
     */
    private float progress = 0;
    private String suffixText = "%";
    private String prefixText = "";

    private RectF arcRect = new RectF();

    private final int defaultTextColor = Color.WHITE;
    private final int defaultFinishedColor = Color.rgb(66, 145, 241);
    private final int defaultUnfinishedColor = Color.rgb(204, 204, 204);
    private final int defaultMax = 100;
    /**
     * Field initialisers run after the View constructor, so getResources is available here; 18sp
     * and 100dp are converted with the current display metrics.
     */
    private final float defaultTextSize = DisplayUtil.spToPx(getResources(), 18);
    /**
     * Used as both the suggested minimum width and height, so an unspecified measure spec on both
     * axes yields a square view.
     */
    private final int suggestedMinSize = (int) DisplayUtil.dpToPx(getResources(), 100);

    public DeepCleanCircleProgress(Context context) {
        this(context, null);
    }

    public DeepCleanCircleProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeepCleanCircleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Values missing from the XML fall back to the default fields, and loadAttributes must
        // finish reading before the array is recycled.
        final TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DeepCleanCircleProgress, defStyleAttr, 0);
        loadAttributes(attributes);
        attributes.recycle();
        initPaints();
    }

    /**
     * Creates a new text paint on each call, so each invalidate picks up the current textColor and
     * textSize; the arc paints are reused and only get anti-aliasing here, while their colour or
     * shader is set in onDraw.
     */
    protected void initPaints() {
        textPaint = new TextPaint();
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);

        unfinishedPaint.setAntiAlias(true);

        finishedPaint.setAntiAlias(true);
    }

    /**
     * max is set before progress so the wrap in setProgress uses the loaded max. A missing prefix
     * or suffix keeps the field defaults: an empty prefix and a percent sign.
     */
    protected void loadAttributes(TypedArray attributes) {
        finishedColor = attributes.getColor(R.styleable.DeepCleanCircleProgress_dc_finished_color, defaultFinishedColor);
        unfinishedColor = attributes.getColor(R.styleable.DeepCleanCircleProgress_dc_unfinished_color, defaultUnfinishedColor);
        textColor = attributes.getColor(R.styleable.DeepCleanCircleProgress_dc_text_color, defaultTextColor);
        textSize = attributes.getDimension(R.styleable.DeepCleanCircleProgress_dc_text_size, defaultTextSize);
        showText = attributes.getBoolean(R.styleable.DeepCleanCircleProgress_dc_show_text, true);
        setMax(attributes.getInt(R.styleable.DeepCleanCircleProgress_dc_max, defaultMax));
        setProgress(attributes.getFloat(R.styleable.DeepCleanCircleProgress_dc_progress, 0));
        if (attributes.getString(R.styleable.DeepCleanCircleProgress_dc_prefix_text) != null) {
            setPrefixText(attributes.getString(R.styleable.DeepCleanCircleProgress_dc_prefix_text));
        }
        if (attributes.getString(R.styleable.DeepCleanCircleProgress_dc_suffix_text) != null) {
            setSuffixText(attributes.getString(R.styleable.DeepCleanCircleProgress_dc_suffix_text));
        }
    }

    /**
     * Progress is a float, so progress 42 with the default texts reads "42.0%".
     */
    public String getDrawText() {
        return getPrefixText() + getProgress() + getSuffixText();
    }

    public int getFinishedColor() {
        return finishedColor;
    }

    public int getMax() {
        return max;
    }

    public String getPrefixText() {
        return prefixText;
    }

    public float getProgress() {
        return progress;
    }

    /**
     * A fraction, not a percent: progress 25 of max 200 gives 0.125.
     */
    public float getProgressPercentage() {
        return getProgress() / getMax();
    }

    public String getSuffixText() {
        return suffixText;
    }

    @Override
    protected int getSuggestedMinimumHeight() {
        return suggestedMinSize;
    }

    @Override
    protected int getSuggestedMinimumWidth() {
        return suggestedMinSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public int getUnfinishedColor() {
        return unfinishedColor;
    }

    @Override
    public void invalidate() {
        initPaints();
        super.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Height of the filled part, measured up from the bottom: progress 30 of max 100 in a
        // 200px view gives 60px.
        float fillHeight = getProgress() / getMax() * getHeight();
        float r = getWidth() / 2f;
        // Half-angle of the chord at that height, from cos(angle) = (r − fillHeight)/r. With r =
        // 100 and fillHeight 60 this is acos(0.4) ≈ 66.4°; an empty view gives 0° and a half-full
        // one 90°.
        float angle = (float) (Math.acos((r - fillHeight) / r) * 180 / Math.PI);
        float startAngle = 90 + angle;
        // The unfinished arc starts at 90 + angle and sweeps clockwise over the top back to 90 −
        // angle. With the paint's default fill style and no centre, it fills the segment above the
        // chord, for example start 156.4° and sweep 227.2° in the case above.
        float diffAngle = 360 - (angle * 2);
        unfinishedPaint.setColor(getUnfinishedColor());
        canvas.drawArc(arcRect, startAngle, diffAngle, false, unfinishedPaint);
        canvas.save();
        // Turning the canvas half a turn about the centre lets the finished arc be drawn as a top
        // segment, 270 ± angle, which lands at the bottom on screen and meets the unfinished
        // segment at the same chord. restore undoes the turn before the text is drawn.
        canvas.rotate(180, getWidth() / 2, getHeight() / 2);

        // The gradient is laid out in the turned frame, so its first colour, at y = measured
        // height, maps to the top of the view on screen and the second colour to the bottom. The
        // filled segment shows the lower part of that ramp.
        Shader shader = new LinearGradient(0, getMeasuredHeight(), 0, 0, Color.parseColor("#99e8fbfd"), Color.parseColor("#22e8fbfd"), Shader.TileMode.CLAMP);

        finishedPaint.setShader(shader);
        canvas.drawArc(arcRect, 270 - angle, angle * 2, false, finishedPaint);
        canvas.restore();
        if (showText) {
            String text = getDrawText();
            if (!TextUtils.isEmpty(text)) {
                // ascent is negative, so subtracting this sum moves the baseline down. For
                // example, ascent −40, descent 10 and width 200 give a baseline at 115, measured
                // against the width like r.
                float textHeight = textPaint.descent() + textPaint.ascent();
                float textBaseX = (getWidth() - textPaint.measureText(text)) / 2.0f;
                float textBaseY = (getWidth() - textHeight) / 2.0f;
                canvas.drawText(text, textBaseX, textBaseY, textPaint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An unspecified spec gives the suggested minimum size, any other the spec's size.
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // The arc bounds are the full measured size, without any padding.
        arcRect.set(0, 0, width, height);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Anything other than a Bundle did not come from onSaveInstanceState and goes straight to
        // View.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            textColor = bundle.getInt("text_color");
            textSize = bundle.getFloat("text_size");
            finishedColor = bundle.getInt("finished_stroke_color");
            unfinishedColor = bundle.getInt("unfinished_stroke_color");
            initPaints();
            setMax(bundle.getInt("max"));
            setProgress(bundle.getFloat("progress"));
            prefixText = bundle.getString("prefix");
            suffixText = bundle.getString("suffix");
            // View's own state was nested under saved_instance on save and is handed back to super
            // from there.
            super.onRestoreInstanceState(bundle.getParcelable("saved_instance"));
            return;
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // These keys must match the ones read in onRestoreInstanceState.
        bundle.putParcelable("saved_instance", super.onSaveInstanceState());
        bundle.putInt("text_color", getTextColor());
        bundle.putFloat("text_size", getTextSize());
        bundle.putInt("finished_stroke_color", getFinishedColor());
        bundle.putInt("unfinished_stroke_color", getUnfinishedColor());
        bundle.putInt("max", getMax());
        bundle.putFloat("progress", getProgress());
        bundle.putString("suffix", getSuffixText());
        bundle.putString("prefix", getPrefixText());
        return bundle;
    }

    public void setFinishedColor(int value) {
        finishedColor = value;
        this.invalidate();
    }

    public void setMax(int value) {
        // Zero or negative values are ignored, leaving the previous max and causing no redraw.
        if (value > 0) {
            max = value;
            this.invalidate();
        }
    }

    public void setPrefixText(String value) {
        prefixText = value;
        this.invalidate();
    }

    public void setProgress(float value) {
        progress = value;
        // Only values above max wrap: 250 with max 100 becomes 50, while exactly 100 stays full
        // and negatives pass unchanged.
        if (progress > getMax()) {
            progress %= getMax();
        }
        this.invalidate();
    }

    public void setSuffixText(String value) {
        suffixText = value;
        this.invalidate();
    }

    public void setTextColor(int value) {
        textColor = value;
        this.invalidate();
    }

    public void setTextSize(float value) {
        textSize = value;
        this.invalidate();
    }

    public void setUnfinishedColor(int value) {
        unfinishedColor = value;
        this.invalidate();
    }
}
