/*
 * Draws a row of round dots, one per ViewPager page, and marks the current page either with a
 * rounded rectangle painted over the dots or, for SCALE, by growing and recoloring the selected
 * dot. attachPager builds the dots and registers a PageListener. onLayout measures the first dot
 * to place the highlight rectangle and fix itemStep, then selects the pager's current item. Scroll
 * callbacks (when canMove) or selection callbacks (otherwise) set translateX, which dispatchDraw
 * uses to shift the rectangle. In SCALE mode, currentIndex remembers which dot to shrink on the
 * next selection.
 */
package com.xiaomi.miglobaladsdk.nativead.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.xiaomi.miglobaladsdk.R;

import androidx.viewpager.widget.ViewPager;

public class CircleIndicator extends LinearLayout {

    /**
     * Direction codes for animateIndicator; only their distinctness matters, since any value other
     * than ANIMATION_SCALE_TO_LARGE shrinks.
     */
    private static final int ANIMATION_SCALE_TO_NORMAL = 4097;

    private static final int ANIMATION_SCALE_TO_LARGE = 4098;

    private int selectedColor;

    private int normalColor;

    private int rectWidth;

    private RectF rect;

    private int translateX;

    private int pageCount;

    private boolean canMove;

    private float scaleFactor;

    private int itemStep;

    private int currentIndex = 0;

    private ViewPager pageListener;

    private int horizontalMargin;

    private int indicatorSize;

    private Paint paint;

    private IndicatorType indicatorType;

    public CircleIndicator(Context context) {
        this(context, null);
    }

    public CircleIndicator(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        // Defaults apply per attribute: 20px margin, 100px dots, a rectangle as wide as a dot, and
        // a scale factor of 1.0, which makes SCALE animate color only.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleIndicator);
        int triangle = typedArray
                .getInteger(R.styleable.CircleIndicator_cir_type, IndicatorType.NROMAL.ordinal());
        horizontalMargin = typedArray
                .getDimensionPixelSize(R.styleable.CircleIndicator_cir_horizon_margin, 20);
        indicatorSize = typedArray
                .getDimensionPixelSize(R.styleable.CircleIndicator_cir_size, 100);
        normalColor = typedArray
                .getColor(R.styleable.CircleIndicator_cir_normalColor, 0xff888888);
        selectedColor = typedArray
                .getColor(R.styleable.CircleIndicator_cir_selectedColor, 0xffffffff);
        canMove = typedArray.getBoolean(R.styleable.CircleIndicator_cir_canMove, true);
        rectWidth = typedArray
                .getDimensionPixelSize(R.styleable.CircleIndicator_cir_rect_width, indicatorSize);
        scaleFactor = typedArray
                .getFloat(R.styleable.CircleIndicator_cir_scale_factor, 1.0f);
        typedArray.recycle();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(selectedColor);

        rect = new RectF();

        IndicatorType[] values = IndicatorType.values();
        // The attribute value indexes values() directly, so it must be an ordinal from 0 to 3.
        indicatorType = values[triangle];

        // SCALE never draws the sliding rectangle, so scroll tracking is switched off and
        // onPageSelected drives selection instead.
        if (indicatorType == IndicatorType.SCALE) {
            canMove = false;
        }
    }

    public void attachPager(int pageCount, ViewPager viewPager) {
        // Stored before the dots are built because onLayout reads its current item on every
        // layout.
        pageListener = viewPager;
        // nothing to listen for when there are no pages
        if (createIndicators(pageCount)) {
            return;
        }
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new PageListener());
        }
    }

    /**
     * Returns true only for a count of 0, leaving no dots. Every dot gets a left margin and the
     * last also gets a right one, so 3 dots of 100px with 20px margins span 3*100 + 4*20 = 380px.
     */
    private boolean createIndicators(int count) {
        removeAllViews();
        translateX = 0;
        if (count == 0) {
            return true;
        }
        pageCount = count;
        // One drawable is shared as the background of every dot; animateIndicator gives animated
        // dots their own.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setSize(indicatorSize, indicatorSize);
        gradientDrawable.setColor(normalColor);
        for (int i = 0; i < pageCount; i++) {
            LayoutParams layoutParams =
                    new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            if (i == pageCount - 1) {
                layoutParams.setMargins(horizontalMargin, 0, horizontalMargin, 0);
            } else {
                layoutParams.setMargins(horizontalMargin, 0, 0, 0);
            }
            ImageView imageView = new ImageView(getContext());
            imageView.setBackground(gradientDrawable);
            imageView.setLayoutParams(layoutParams);
            addView(imageView);
        }
        return false;
    }


    private void selectPage(int position) {
        // get real position when looping Support any non-negative position
        position = position % pageCount % pageCount;

        // Each dot sits one itemStep to the right of the previous one, so with itemStep 120, page
        // 2 moves the rectangle 240px onto the third dot.
        translateX = itemStep * position;


        if (indicatorType == IndicatorType.SCALE) {
            // Shrinks the previously selected dot before enlarging the new one, then records the
            // new index for the next call.
            if (currentIndex >= 0) {
                ImageView currentIndicator = (ImageView) getChildAt(currentIndex);
                if (currentIndicator != null) {
                    currentIndicator.setSelected(false);
                    animateIndicator(currentIndicator, ANIMATION_SCALE_TO_NORMAL);
                }
            }

            ImageView selectedIndicator = (ImageView) getChildAt(position);
            if (selectedIndicator != null) {
                selectedIndicator.setSelected(true);
                animateIndicator(selectedIndicator, ANIMATION_SCALE_TO_LARGE);
            }

            currentIndex = position;
        }

        invalidate();
    }

    /**
     * Moves the rectangle continuously while the user drags. With itemStep 120, position 1 and
     * offset 0.5 give 120 + 60 = 180px, halfway between the second and third dots.
     */
    private void updateScrollOffset(int position, float positionOffset) {
        if (!canMove) {
            return;
        }

        // get real position when looping Support any non-negative position
        position = position % pageCount;

        // Dragging past the last page toward the next one snaps the rectangle back to the first
        // dot instead of sliding it off the end.
        if (position == pageCount - 1 && positionOffset > 0) {
            translateX = 0;
        } else {
            translateX = (int) (itemStep * position + positionOffset * itemStep);
        }

        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The rectangle stays empty until onLayout has seen a first dot. Drawing after super
        // places it above the dots.
        if (rect.isEmpty() || indicatorType == IndicatorType.SCALE) {
            return;
        }
        canvas.save();
        canvas.translate(translateX, 0);
        canvas.drawRoundRect(rect, indicatorSize, indicatorSize, paint);
        canvas.restore();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        ImageView firstIndicator = (ImageView) getChildAt(0);
        if (firstIndicator == null) {
            return;
        } else {
            float rectLeft = 0;
            float rectRight = 0;
            // CIRTORECT centers a wider rectangle on the first dot: with rectWidth 160 and size
            // 100, padding is 30, so it spans from 30px left of the dot to 130px right of its left
            // edge.
            if (indicatorType == IndicatorType.CIRTORECT) {
                int padding = (rectWidth - indicatorSize) / 2;
                rectLeft = firstIndicator.getLeft() - padding;
                rectRight = rectLeft + rectWidth;
            } else {
                rectLeft = firstIndicator.getLeft();
                rectRight = rectLeft + firstIndicator.getMeasuredWidth();
            }
            float rectTop = firstIndicator.getTop();
            float rectBottom = rectTop + firstIndicator.getMeasuredHeight();
            rect.set(rectLeft, rectTop, rectRight, rectBottom);
            // Dots are separated only by their left margins, so adjacent dots are margin plus size
            // apart.
            itemStep = horizontalMargin + indicatorSize;
        }
        // Reapplies the pager's current page after each layout so the highlight matches the pager.
        // For SCALE on a page that maps to the first dot, an enlarge animation is also started on
        // that dot before selectPage.
        int page = pageListener.getCurrentItem();
        if (indicatorType == IndicatorType.SCALE && page % pageCount == 0) {
            animateIndicator(firstIndicator, ANIMATION_SCALE_TO_LARGE);
        }
        selectPage(page);


    }

    /**
     * Enlarging scales from 1 to scaleFactor and fades normal to selected color over 400ms;
     * shrinking does the reverse over 300ms. Each call builds its own oval drawable, so recoloring
     * one dot never touches the drawable the other dots share.
     */
    private void animateIndicator(ImageView indicator, final int animation) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator scaleXAnimator;
        ObjectAnimator scaleYAnimator;
        ValueAnimator colorAnimator;

        final GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setSize(indicatorSize, indicatorSize);
        if (animation == ANIMATION_SCALE_TO_LARGE) {
            scaleXAnimator = ObjectAnimator
                    .ofFloat(indicator, "scaleX", 1.0f, scaleFactor);
            scaleYAnimator = ObjectAnimator
                    .ofFloat(indicator, "scaleY", 1.0f, scaleFactor);
            animatorSet.setDuration(400);
            colorAnimator = ObjectAnimator
                    .ofInt(indicator, "color", normalColor, selectedColor);
        } else {
            scaleXAnimator = ObjectAnimator
                    .ofFloat(indicator, "scaleX", scaleFactor, 1.0f);
            scaleYAnimator = ObjectAnimator
                    .ofFloat(indicator, "scaleY", scaleFactor, 1.0f);
            colorAnimator = ObjectAnimator
                    .ofInt(indicator, "color", selectedColor, normalColor);
            animatorSet.setDuration(300);

        }
        colorAnimator.setEvaluator(new ColorEvaluator());
        animatorSet.play(scaleXAnimator).with(scaleYAnimator).with(colorAnimator);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.start();

        // Each animated color value is applied by setting it on the fresh drawable and
        // reinstalling it as the dot's background.
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int color = (int) animation.getAnimatedValue();
                gradientDrawable.setColor(color);
                indicator.setBackground(gradientDrawable);
            }
        });

    }

    /**
     * Blends colors through HSV, taking the shorter way around the hue circle. From hue 350 to hue
     * 10, the end becomes 370, and fraction 0.75 gives 365, wrapped to 5. The three arrays are
     * reused, so each call overwrites the previous result.
     */
    private class ColorEvaluator implements TypeEvaluator<Integer> {

        float[] startHsv = new float[3];
        float[] endHsv = new float[3];
        float[] resultHsv = new float[3];

        @Override
        public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
            int startA = (startValue >> 24);
            int endA = (endValue >> 24);

            Color.colorToHSV(startValue, startHsv);
            Color.colorToHSV(endValue, endHsv);

            if (endHsv[0] - startHsv[0] > 180) {
                endHsv[0] -= 360;
            } else if (endHsv[0] - startHsv[0] < -180) {
                endHsv[0] += 360;
            }
            resultHsv[0] = startHsv[0] + (endHsv[0] - startHsv[0]) * fraction;
            if (resultHsv[0] > 360) {
                resultHsv[0] -= 360;
            } else if (resultHsv[0] < 0) {
                resultHsv[0] += 360;
            }
            resultHsv[1] = startHsv[1] + (endHsv[1] - startHsv[1]) * fraction;
            resultHsv[2] = startHsv[2] + (endHsv[2] - startHsv[2]) * fraction;

            // Alpha is interpolated linearly, separately from the HSV channels.
            int currentA = startA + (int) ((endA - startA) * fraction);
            return Color.HSVToColor(currentA, resultHsv);
        }
    }

    /**
     * Forwards scroll progress on every frame, but forwards page selection only for indicators
     * that do not follow scrolling.
     */
    class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            updateScrollOffset(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            // indicators that don't follow scrolling jump on selection
            if (!canMove) {
                selectPage(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
