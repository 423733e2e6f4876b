/*
 * Defines what a card view implementation exposes to shared code: setters for its background,
 * shadow padding and minimum size, the two padding flags it reports, and access to the card's
 * drawable and view.
 */
package com.xiaomi.miglobaladsdk.nativead.streamad;

import android.graphics.drawable.Drawable;
import android.view.View;

interface CardViewDelegate {
    public abstract void setShadowPadding(int paramInt1, int paramInt2, int paramInt3, int paramInt4);
    
    public abstract void setCardBackground(Drawable paramDrawable);
    
    public abstract boolean getUseCompatPadding();
    
    public abstract boolean getPreventCornerOverlap();
    
    public abstract void setMinWidthHeightInternal(int paramInt1, int paramInt2);
    
    public abstract Drawable getCardBackground();
    
    public abstract View getCardView();
}
