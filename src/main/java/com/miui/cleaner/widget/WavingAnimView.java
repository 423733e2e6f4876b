/*
 * Draws two expanding rings behind a central disc with a gradient outline, tinted for a scan or
 * clean phase. Sizes come from onSizeChanged, which must run before onDraw. While animating, each
 * onDraw grows both ring radii by one pixel, fades them with distance and invalidates itself to
 * keep the loop going. setWaveState starts the loop and animates three colours through
 * ObjectAnimator, which calls setWaveColor, setBorderColor and setBorderEndColor by property name.
 */
package com.miui.cleaner.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import app.util.AnimatorUtils;

import com.miui.cleaner.go.R;

public class WavingAnimView extends View {
    private static final int BORDER_BLUE_COLOR = Color.parseColor("#53CEFF");
    private static final int BORDER_END_AMBER_COLOR = Color.parseColor("#FFCF72");
    private static final int BORDER_END_BLUE_COLOR = Color.parseColor("#37B1FF");
    private static final int BORDER_END_CYAN_COLOR = Color.parseColor("#68E4FF");
    private static final int BORDER_END_GREEN_COLOR = Color.parseColor("#9DFFB9");
    private static final int BORDER_GREEN_COLOR = Color.parseColor("#3FD268");
    private static final int BORDER_RED_COLOR = Color.parseColor("#FF6442");
    private static final int WAVE_CLEAN_COLOR = Color.parseColor("#FDE5B6");
    private static final int WAVE_SCAN_COLOR = Color.parseColor("#8afba9");
    private int borderColor;
    private int borderEndColor;
    private final Paint borderGradientPaint;
    private final Paint borderPaint;
    /**
     * Holds the running colour transition so that a later state change or stopAnimating can cancel
     * it.
     */
    private AnimatorSet animatorSet;
    private int circleBgColor;
    private final Paint fillPaint;
    private boolean animating;
    private float centerX;
    private float centerY;
    private float innerRadius;
    private float outerRadius;
    /**
     * Two ring radii in whole pixels, so growth is one pixel per frame.
     */
    private int[] waveRadii;
    /**
     * Set once both rings have returned to innerRadius after animating stopped; onDraw stops
     * invalidating itself then.
     */
    private boolean ringsSettled;
    private int waveColor;
    private WaveState waveState;

    public enum WaveState {
        SCAN,
        CLEAN
    }

    public WavingAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WavingAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.borderGradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.animating = false;
        this.waveColor = WAVE_SCAN_COLOR;
        this.borderColor = BORDER_GREEN_COLOR;
        this.borderEndColor = BORDER_END_GREEN_COLOR;
        this.ringsSettled = true;
        // Starting in CLEAN means setWaveState ignores a first CLEAN request, while a first SCAN
        // runs.
        this.waveState = WaveState.CLEAN;
        initPaints();
    }

    private void initPaints() {
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setStrokeWidth(2.0f);
        this.borderPaint.setColor(BORDER_GREEN_COLOR);
        this.borderGradientPaint.setStyle(Paint.Style.STROKE);
        this.borderGradientPaint.setStrokeWidth(6.0f);
    }

    private void initWaveRadii() {
        for (int i = 0; i < 2; i++) {
            int[] iArr = this.waveRadii;
            float f = this.innerRadius;
            // Ring 0 starts at innerRadius and ring 1 is offset inward by 40% of the ring band:
            // outer 255 and inner 200 give 200 and 178. Ring 1 stays hidden under the centre disc
            // until it grows past innerRadius, which staggers the two waves.
            iArr[i] = (int) (f - i * (this.outerRadius - f) * 0.4);
        }
        Log.d("wave-test", "init wave radius: " + this.waveRadii[0] + "  " + this.waveRadii[1]);
    }

    private void startAnimating() {
        if (!this.animating) {
            this.animating = true;
            invalidate();
        }
    }

    public void setWaveState(WaveState state) {
        // Passing the same state twice is a no-op, so repeated calls do not restart the colour
        // transition.
        if (this.waveState != state) {
            startAnimating();
            this.waveState = state;
            ValueAnimator wava = null;
            ValueAnimator border = null;
            ValueAnimator borderEnd = null;
            if (this.waveState == WaveState.CLEAN) {
                // The from-colours are fixed per target state rather than taken from the current
                // colours, so switching mid-transition jumps to the other start colour first.
                ValueAnimator wava2 = ObjectAnimator.ofInt(this, "waveColor", new int[]{WAVE_CLEAN_COLOR, BORDER_BLUE_COLOR}).setDuration(1000);
                ValueAnimator border2 = ObjectAnimator.ofInt(this, "borderColor", new int[]{BORDER_RED_COLOR, BORDER_END_BLUE_COLOR}).setDuration(1000);
                border = border2;
                ValueAnimator borderEnd2 = ObjectAnimator.ofInt(this, "borderEndColor", new int[]{BORDER_END_AMBER_COLOR, BORDER_END_CYAN_COLOR}).setDuration(1000);
                borderEnd = borderEnd2;
                wava = wava2;
            } else {
                ValueAnimator wava3 = ObjectAnimator.ofInt(this, "waveColor", new int[]{WAVE_SCAN_COLOR, WAVE_CLEAN_COLOR}).setDuration(1000);
                ValueAnimator border3 = ObjectAnimator.ofInt(this, "borderColor", new int[]{BORDER_GREEN_COLOR, BORDER_RED_COLOR}).setDuration(1000);
                border = border3;
                ValueAnimator borderEnd3 = ObjectAnimator.ofInt(this, "borderEndColor", new int[]{BORDER_END_GREEN_COLOR, BORDER_END_AMBER_COLOR}).setDuration(1000);
                borderEnd = borderEnd3;
                wava = wava3;
            }
            // ArgbEvaluator interpolates each colour channel; plain int interpolation would blend
            // the packed value and pass through unrelated colours.
            wava.setEvaluator(new ArgbEvaluator());
            border.setEvaluator(new ArgbEvaluator());
            borderEnd.setEvaluator(new ArgbEvaluator());
            AnimatorUtils.cancel(this.animatorSet);
            this.animatorSet = new AnimatorSet();
            this.animatorSet.playTogether(new Animator[]{wava, border, borderEnd});
            this.animatorSet.start();
        }
    }

    public void stopAnimating() {
        if (this.animating) {
            this.animating = false;
            // Colours stay where the cancelled animators left them, and onDraw lets the rings
            // finish their travel before the loop ends.
            AnimatorUtils.cancel(this.animatorSet);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.ringsSettled = false;
        for (int i = 0; i < 2; i++) {
            this.fillPaint.setColor(this.waveColor);
            // Alpha falls linearly with radius: with outerRadius 255, a ring at 178 gets 255 - 178
            // = 77 and one at 200 gets 55.
            this.fillPaint.setAlpha((int) (255.0f - ((((float) this.waveRadii[i]) / this.outerRadius) * 255.0f)));
            this.borderPaint.setAlpha((int) (255.0f - ((((float) this.waveRadii[i]) / this.outerRadius) * 255.0f)));
            float f = this.centerX;
            float f2 = this.centerY;
            int[] iArr = this.waveRadii;
            canvas.drawCircle(f, f2, (float) iArr[i], this.fillPaint);
            float f3 = this.centerX;
            float f4 = this.centerY;
            int[] iArr2 = this.waveRadii;
            canvas.drawCircle(f3, f4, (float) iArr2[i], this.borderPaint);
            if (this.animating) {
                // While animating, both rings keep growing and wrap below. Once stopped, a ring at
                // innerRadius stays there, and any other ring grows until it reaches innerRadius
                // or wraps back to it.
                iArr2[i] = iArr2[i] + 1;
            } else {
                int[] iArr3 = this.waveRadii;
                if (iArr3[i] != ((int) this.innerRadius)) {
                    iArr3[i] = iArr3[i] + 1;
                }
            }
            if (this.waveRadii[i] >= this.outerRadius) {
                this.waveRadii[i] = (int) this.innerRadius;
            }
        }
        if (!this.animating) {
            int[] iArr4 = this.waveRadii;
            if (iArr4[0] == ((int) this.innerRadius) && iArr4[1] == ((int) this.innerRadius)) {
                // With both rings home, the redraw loop ends this frame; the radii are
                // re-staggered so a later start begins with the same spacing.
                this.ringsSettled = true;
                initWaveRadii();
            }
        }
        // The gradient outline and the filled disc are drawn after the rings, so they cover every
        // ring part inside innerRadius.
        canvas.drawCircle(this.centerX, this.centerY, this.innerRadius, this.borderGradientPaint);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setColor(this.circleBgColor);
        canvas.drawCircle(this.centerX, this.centerY, this.innerRadius, this.fillPaint);
        // Self-invalidation is what advances the rings; it continues while animating or while
        // stopped rings are still returning.
        if (this.animating || !this.ringsSettled) {
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.centerX = w / 2.0f;
        this.centerY = h / 2.0f;
        // Sizes follow the shorter half-dimension: a 600 by 800 view gives base 300, outer radius
        // 255 and inner radius 200.
        float base = Math.min(this.centerX, this.centerY);
        this.outerRadius = base * 0.85f;
        this.innerRadius = (base * 2.0f) / 3.0f;
        // The radii array is created here, so onDraw depends on a size change having happened
        // first.
        this.waveRadii = new int[2];
        initWaveRadii();
        float f = this.centerX;
        float f2 = this.centerY;
        float f3 = this.innerRadius;
        // The outline gradient runs vertically across the inner circle, from borderColor at the
        // top to borderEndColor at the bottom.
        LinearGradient gradient = new LinearGradient(f, f2 - f3, f, this.centerY + f3, this.borderColor, this.borderEndColor, Shader.TileMode.CLAMP);
        this.borderGradientPaint.setShader(gradient);
        this.circleBgColor = getResources().getColor(R.color.waving_anim_view_circle_bg_color);
    }

    public void setBorderColor(int color) {
        this.borderPaint.setColor(color);
        this.borderColor = color;
        float f = this.centerX;
        float f2 = this.centerY;
        float f3 = this.innerRadius;
        // The shader is rebuilt because a LinearGradient's colours are fixed once created;
        // setBorderEndColor does the same.
        LinearGradient gradient = new LinearGradient(f, f2 - f3, f, this.centerY + f3, this.borderColor, this.borderEndColor, Shader.TileMode.CLAMP);
        this.borderGradientPaint.setShader(gradient);
        invalidate();
    }

    public void setBorderEndColor(int color) {
        this.borderEndColor = color;
        float f = this.centerX;
        float f2 = this.centerY;
        float f3 = this.innerRadius;
        LinearGradient gradient = new LinearGradient(f, f2 - f3, f, this.centerY + f3, this.borderColor, this.borderEndColor, Shader.TileMode.CLAMP);
        this.borderGradientPaint.setShader(gradient);
        invalidate();
    }

    public void setWaveColor(int color) {
        this.waveColor = color;
        invalidate();
    }
}
