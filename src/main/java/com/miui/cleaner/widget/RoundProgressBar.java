/*
 * Draws a ring, then a progress arc or pie wedge over it, and optionally a centred percentage,
 * with colours, sizes, max and fill style read from XML attributes. setMax and setProgress are
 * synchronized. setProgress keeps progress within 0..max and requests a redraw through
 * postInvalidate, while the plain setters only store values for the next draw.
 */
package com.miui.cleaner.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.miui.cleaner.go.R;

import java.text.DecimalFormat;

public class RoundProgressBar extends View {
    private int cricleColor;
    private int cricleProgressColor;
    private DecimalFormat decimalFormat = new DecimalFormat(".#");
    /**
     * 0 draws a stroked arc plus the optional text; 1 draws a filled wedge and no text; any other
     * value draws only the background ring.
     */
    private int fillStyle;
    private int max;
    private Paint paint = new Paint();
    private int progress;
    private float roundWidth;
    /**
     * Canvas angles run clockwise from three o'clock, so -90 starts arcs at twelve o'clock.
     */
    private int startAngle = -90;
    private int textColor;
    private boolean textVisible;
    private float textSize;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public int getCricleColor() {
        return this.cricleColor;
    }

    public int getCricleProgressColor() {
        return this.cricleProgressColor;
    }

    public synchronized int getMax() {
        return this.max;
    }

    public synchronized int getProgress() {
        return this.progress;
    }

    public float getRoundWidth() {
        return this.roundWidth;
    }

    public int getTextColor() {
        return this.textColor;
    }

    public float getTextSize() {
        return this.textSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centre = getWidth() / 2;
        // Half the stroke width is taken off so the ring stays inside the view: width 200 and
        // roundWidth 10 give centre 100 and radius 95. Both axes of the centre come from the width
        // alone.
        int radius = (int) (((float) centre) - (this.roundWidth / 2.0f));
        this.paint.setColor(this.cricleColor);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(this.roundWidth);
        this.paint.setAntiAlias(true);
        float f = (float) centre;
        canvas.drawCircle(f, f, (float) radius, this.paint);
        this.paint.setStrokeWidth(0.0f);
        this.paint.setColor(this.textColor);
        this.paint.setTextSize(this.textSize);
        this.paint.setStyle(Paint.Style.FILL);
        // With max 0, setProgress forces progress to 0, so this is 0/0 (NaN). Both comparisons
        // below then fail, leaving "0".
        float fPercent = (((float) this.progress) / ((float) this.max)) * 100.0f;
        String percent = "0";
        // Above 1% the percent is whole, so 37.6 gives "38". Between 0.09 and 1 it keeps one
        // decimal, so 0.5 gives "0.5". Anything at or below 0.09 shows "0".
        if (fPercent > 1.0f) {
            percent = String.format("%.0f", new Object[]{Float.valueOf(fPercent)});
        } else if (fPercent > 0.09f) {
            percent = String.format("%.1f", new Object[]{Float.valueOf(fPercent)});
        }
        float textWidth = this.paint.measureText(percent);
        Paint.FontMetrics fm = this.paint.getFontMetrics();
        // top is negative and bottom positive, so their midpoint is the offset from the baseline
        // to the glyph centre; subtracting it from centre centres the text vertically.
        int baseline = (int) ((fm.top + fm.bottom) / 2.0f);
        if (this.textVisible && this.fillStyle == 0) {
            canvas.drawText(percent, f - (textWidth / 2.0f), (float) (centre - baseline), this.paint);
        }
        this.paint.setStrokeWidth(this.roundWidth);
        this.paint.setColor(this.cricleProgressColor);
        RectF oval = new RectF((float) (centre - radius), (float) (centre - radius), (float) (centre + radius), (float) (centre + radius));
        int i = this.fillStyle;
        if (i != 0) {
            if (i == 1) {
                this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
                if (this.progress != 0 && this.max != 0) {
                    // Integer math truncates the sweep: progress 33 of 100 gives 11880 / 100 = 118
                    // degrees. useCenter true makes this a wedge through the centre.
                    canvas.drawArc(oval, (float) this.startAngle, (float) ((this.progress * 360) / this.max), true, this.paint);
                }
            }
        } else {
            this.paint.setStyle(Paint.Style.STROKE);
            // The check keeps the integer division below from dividing by zero.
            if (this.max != 0) {
                canvas.drawArc(oval, (float) this.startAngle, (float) ((this.progress * 360) / this.max), false, this.paint);
            }
        }
    }

    public void setCricleColor(int cricleColor2) {
        this.cricleColor = cricleColor2;
    }

    public void setCricleProgressColor(int cricleProgressColor2) {
        this.cricleProgressColor = cricleProgressColor2;
    }

    public synchronized void setMax(int max2) {
        if (max2 >= 0) {
            this.max = max2;
        } else {
            throw new IllegalArgumentException("max not less than 0");
        }
    }

    public synchronized void setProgress(int progress2) {
        // Out-of-range values are clamped rather than rejected: -5 becomes 0, and 150 with max 100
        // becomes 100, so the check below always passes.
        if (progress2 < 0) {
            progress2 = 0;
        }
        if (progress2 > this.max) {
            progress2 = this.max;
        }
        if (progress2 <= this.max) {
            this.progress = progress2;
            // postInvalidate lets this be called from a non-UI thread.
            postInvalidate();
            // The description holds the raw progress value followed by the percent string; with
            // max 100 it equals the drawn percentage.
            setContentDescription(this.progress + getResources().getString(R.string.cd_percent));
        }
    }

    /**
     * Like the other colour and size setters, this does not invalidate, so the change appears on
     * the next redraw, for example after setProgress.
     */
    public void setRoundWidth(float roundWidth2) {
        this.roundWidth = roundWidth2;
    }

    public void setStartAngle(int startAngle2) {
        this.startAngle = startAngle2;
    }

    public void setTextColor(int textColor2) {
        this.textColor = textColor2;
    }

    public void setTextSize(float textSize2) {
        this.textSize = textSize2;
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
        this.cricleColor = mTypedArray.getColor(R.styleable.RoundProgressBar_circleColor, -65536);
        this.cricleProgressColor = mTypedArray.getColor(R.styleable.RoundProgressBar_progressColor, -16711936);
        this.textColor = mTypedArray.getColor(R.styleable.RoundProgressBar_textColor, -16711936);
        this.textSize = mTypedArray.getDimension(R.styleable.RoundProgressBar_textSize, 15.0f);
        this.roundWidth = mTypedArray.getDimension(R.styleable.RoundProgressBar_roundWidth, 5.0f);
        // Defaults apply when an attribute is absent: max 100, text visible, fill style 0. The
        // TypedArray is recycled once every value has been read.
        this.max = mTypedArray.getInteger(R.styleable.RoundProgressBar_max, 100);
        this.textVisible = mTypedArray.getBoolean(R.styleable.RoundProgressBar_textVisible, true);
        this.fillStyle = mTypedArray.getInt(R.styleable.RoundProgressBar_fillStyle, 0);
        mTypedArray.recycle();
    }
}
