/*
 * Reads view state: a view counts as shown only when it is attached to a window and View.isShown()
 * holds. getZ returns View.getZ() unchanged.
 */
package util;

import android.view.View;

/** View state reads for the visibility visitors. */
public final class ViewUtils {

    private ViewUtils() {
    }

    /** True when the view and all its ancestors are visible and it is attached to a window. */
    public static boolean isShown(View view) {
        return view.isAttachedToWindow() && view.isShown();
    }

    public static float getZ(View view) {
        return view.getZ();
    }
}
