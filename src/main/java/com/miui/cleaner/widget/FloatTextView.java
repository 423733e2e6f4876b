/*
 * A TextView with only the inflation constructor, adding no behavior of its own.
 */
package com.miui.cleaner.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The header's number. */
public class FloatTextView extends TextView {
    public FloatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
