/*
 * Applies start and end padding taken from dimension resources, optionally scaled down, while
 * keeping the view's top and bottom padding. The two convenience methods pass fixed arguments down
 * to setPaddingScaled.
 */
package app.util;

import android.view.View;

public class PaddingUtils {
    public static void setPadding(View view, int paddingDimenRes) {
        setPaddingHorizontal(view, paddingDimenRes, paddingDimenRes);
    }

    public static void setPaddingHorizontal(View view, int paddingStartRes, int paddingEndRes) {
        setPaddingScaled(view, paddingStartRes, paddingEndRes, 1f);
    }

    public static void setPaddingScaled(View view, int paddingStartRes, int paddingEndRes, float scale) {
        if (view == null) {
            return;
        }
        // Scales outside (0, 1] are ignored and leave the padding unchanged.
        if (scale <= 0 || scale > 1f) {
            return;
        }

        int paddingStart = view.getResources().getDimensionPixelSize(paddingStartRes);
        int paddingEnd = 0;
        // With the same resource for both sides it is resolved once.
        if (paddingEndRes == paddingStartRes) {
            paddingEnd = paddingStart;
        } else {
            paddingEnd = view.getResources().getDimensionPixelSize(paddingEndRes);
        }

        if (scale != 1f) {
            // The compound multiply truncates toward zero: 25 px at scale 0.5 becomes 12, not 13.
            paddingStart *= scale;
            paddingEnd *= scale;
        }
        // Relative padding, so start and end swap sides in right-to-left layouts.
        view.setPaddingRelative(paddingStart, view.getPaddingTop(), paddingEnd, view.getPaddingBottom());
    }

}
