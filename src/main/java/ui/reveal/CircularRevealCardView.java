/*
 * A MaterialCardView that supports the Material circular reveal effect by forwarding every
 * CircularRevealWidget call to a CircularRevealHelper. draw and isOpaque go through the helper so
 * it can clip or overlay the card during a reveal. The helper in turn reaches the plain card
 * behaviour through actualDraw and actualIsOpaque.
 */
package ui.reveal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.circularreveal.CircularRevealHelper;
import com.google.android.material.circularreveal.CircularRevealWidget;

public class CircularRevealCardView extends MaterialCardView implements CircularRevealWidget {

    private final CircularRevealHelper helper;

    /**
     * Passes null attributes, so the card uses its default style.
     */
    public CircularRevealCardView(Context context) {
        this(context, null);
    }

    public CircularRevealCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        helper = new CircularRevealHelper(this);
    }

    @Override
    public void buildCircularRevealCache() {
        helper.buildCircularRevealCache();
    }

    @Override
    public void destroyCircularRevealCache() {
        helper.destroyCircularRevealCache();
    }

    /**
     * Called back by the helper to draw the card itself; calling this.draw here would loop back
     * into the helper.
     */
    @Override
    public void actualDraw(Canvas canvas) {
        super.draw(canvas);
    }

    @Override
    public boolean actualIsOpaque() {
        return super.isOpaque();
    }

    @Override
    public void draw(Canvas canvas) {
        // The helper field is still null while the superclass constructor runs, so any draw or
        // isOpaque during that time falls back to the card's own behaviour.
        if (helper != null) {
            helper.draw(canvas);
        } else {
            super.draw(canvas);
        }
    }

    @Nullable
    public Drawable getCircularRevealOverlayDrawable() {
        return helper.getCircularRevealOverlayDrawable();
    }

    @Override
    public int getCircularRevealScrimColor() {
        return helper.getCircularRevealScrimColor();
    }

    @Override
    @Nullable
    public CircularRevealWidget.RevealInfo getRevealInfo() {
        return helper.getRevealInfo();
    }

    @Override
    public boolean isOpaque() {
        return helper != null ? helper.isOpaque() : super.isOpaque();
    }

    @Override
    public void setCircularRevealOverlayDrawable(@Nullable Drawable drawable) {
        helper.setCircularRevealOverlayDrawable(drawable);
    }

    @Override
    public void setCircularRevealScrimColor(@ColorInt int color) {
        helper.setCircularRevealScrimColor(color);
    }

    @Override
    public void setRevealInfo(@Nullable CircularRevealWidget.RevealInfo revealInfo) {
        helper.setRevealInfo(revealInfo);
    }
}
