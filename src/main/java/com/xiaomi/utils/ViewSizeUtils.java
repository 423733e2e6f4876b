/*
 * Computes a line height from the font metrics of a fresh default Paint.
 */
package com.xiaomi.utils;

import android.content.res.Resources;
import android.graphics.Paint;
import android.util.TypedValue;

/** Sizes of views and their text. */
public class ViewSizeUtils {

    /** The height in pixels of one line of text of the given size in sp. */
    public static int getTextHeight(int textSizeSp) {
        Paint paint = new Paint();
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp,
                Resources.getSystem().getDisplayMetrics()));
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // ascent is negative, so descent minus ascent is the full height, rounded up: ascent -28.3
        // and descent 7.4 give 36.
        return (int) Math.ceil(metrics.descent - metrics.ascent);
    }
}
