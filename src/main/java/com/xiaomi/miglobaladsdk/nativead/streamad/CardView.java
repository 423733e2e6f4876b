/*
 * Gives its children a rounded-rectangle clip: the outline provider reads the radius field each
 * time the outline is computed, and clipping to that outline cuts the content and background to
 * it. The CardViewDelegate methods map straight onto plain View calls, so padding, background,
 * minimum size and elevation are the view's own.
 */
package com.xiaomi.miglobaladsdk.nativead.streamad;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

/**
 * The frame of an ad's media or icon: a FrameLayout clipped to rounded corners, with an elevation.
 */
public class CardView extends FrameLayout implements CardViewDelegate {
    /**
     * Corner radius in pixels; zero until setRadius is called, which gives square corners.
     */
    private float radius;

    public CardView(Context context) {
        this(context, null);
    }

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(true);
    }

    public void setRadius(float radius) {
        this.radius = radius;
        // Makes the view ask the provider again; without it the clip keeps the old radius.
        invalidateOutline();
    }

    public float getRadius() {
        return radius;
    }

    public void setCardElevation(float elevation) {
        setElevation(elevation);
    }

    @Override
    public void setShadowPadding(int left, int top, int right, int bottom) {
        setPadding(left, top, right, bottom);
    }

    @Override
    public void setCardBackground(Drawable drawable) {
        setBackground(drawable);
    }

    /**
     * No compatibility padding and no corner-overlap handling: both answers are fixed at false.
     */
    @Override
    public boolean getUseCompatPadding() {
        return false;
    }

    @Override
    public boolean getPreventCornerOverlap() {
        return false;
    }

    @Override
    public void setMinWidthHeightInternal(int width, int height) {
        setMinimumWidth(width);
        setMinimumHeight(height);
    }

    @Override
    public Drawable getCardBackground() {
        return getBackground();
    }

    @Override
    public View getCardView() {
        return this;
    }
}
