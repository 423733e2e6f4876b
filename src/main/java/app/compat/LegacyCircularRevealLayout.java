/*
 * Deprecated subclass of the Material CircularRevealFrameLayout that only forwards the context and
 * attribute-set constructors, adding no behaviour.
 */
package app.compat;

import android.content.Context;
import android.util.AttributeSet;

@Deprecated
public class LegacyCircularRevealLayout extends com.google.android.material.circularreveal.CircularRevealFrameLayout {

    public LegacyCircularRevealLayout(Context context) {
        super(context);
    }

    public LegacyCircularRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
