/*
 * Builds FrameLayout parameters that place a banner on an activity's window. An integer position
 * code picks the gravity. Display-cutout safe insets become margins so the banner stays clear of
 * the cutout. Position -1 places the banner at a caller-given dp offset from the top-left corner.
 * Insets come from the decor view's root window insets and fall back to zero.
 */
package com.xiaomi.miglobaladsdk.bannerad;

import android.app.Activity;
import android.content.res.Resources;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.FrameLayout;

public class BannerAdLayouts {

    /**
     * Set position to display banner.
     */
    public static FrameLayout.LayoutParams createLayoutParams(
            Activity activity, int adPosition, int x, int y) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        // Throws IllegalArgumentException for any code outside -1 to 6, before any margin is
        // computed.
        layoutParams.gravity = gravityForPosition(adPosition);

        // Set safe margins from the display cutout.
        SafeInsets safeInsets = getSafeInsets(activity);
        int leftMargin = safeInsets.left;
        int topMargin = safeInsets.top;
        // Bottom and right insets are applied for every position code.
        layoutParams.bottomMargin = safeInsets.bottom;
        layoutParams.rightMargin = safeInsets.right;

        // -1: custom position
        if (adPosition == -1) {
            // Custom offsets are in dp, and each margin is the larger of the converted offset and
            // the inset. Example at density 2: x=10 gives 20 px, which beats a left inset of 0;
            // y=20 gives 40 px, so a top inset of 80 wins.
            x = (int) dpToPx(x);
            leftMargin = x >= leftMargin ? x : leftMargin;
            y = (int) dpToPx(y);
            topMargin = y >= topMargin ? y : topMargin;
            layoutParams.leftMargin = leftMargin;
            layoutParams.topMargin = topMargin;
        } else {
            // Preset positions take the left inset as it is, with no caller offset.
            layoutParams.leftMargin = leftMargin;
            // Only update top margin if banner is aligned to top (top left, top center, top right).
            if ((adPosition == 2)
                    || (adPosition == 0)
                    || (adPosition == 3)) {
                layoutParams.topMargin = topMargin;
            }
        }

        return layoutParams;
    }

    private static int gravityForPosition(int adPosition) {
        int gravity;
        switch (adPosition) {
            case 1: // bottom center
                gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                break;
            case 4: // bottom left
                gravity = Gravity.LEFT | Gravity.BOTTOM;
                break;
            case 5: // bottom right
                gravity = Gravity.RIGHT | Gravity.BOTTOM;
                break;
            case 0: // top center
                gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                break;
            case 2: // top left
            case -1: // custom
                gravity = Gravity.LEFT | Gravity.TOP;
                break;
            case 3: // top right
                gravity = Gravity.RIGHT | Gravity.TOP;
                break;
            case 6: // center
                gravity = Gravity.CENTER;
                break;
            default:
                throw new IllegalArgumentException("Attempted to position ad with invalid ad position.");
        }
        return gravity;
    }


    private static class SafeInsets {
        int top = 0;
        int bottom = 0;
        int left = 0;
        int right = 0;
    }

    /**
     * Missing pieces give all-zero insets: no window, no root insets (the decor view is not yet
     * attached), or no cutout.
     */
    private static SafeInsets getSafeInsets(Activity activity) {
        SafeInsets safeInsets = new SafeInsets();

        Window window = activity.getWindow();
        if (window == null) {
            return safeInsets;
        }

        WindowInsets windowInsets = window.getDecorView().getRootWindowInsets();
        if (windowInsets == null) {
            return safeInsets;
        }

        DisplayCutout displayCutout = windowInsets.getDisplayCutout();

        if (displayCutout == null) {
            return safeInsets;
        }

        safeInsets.top = displayCutout.getSafeInsetTop();
        safeInsets.left = displayCutout.getSafeInsetLeft();
        safeInsets.bottom = displayCutout.getSafeInsetBottom();
        safeInsets.right = displayCutout.getSafeInsetRight();

        return safeInsets;
    }

    public static float dpToPx(final float dp) {
        // Uses the system display density, not the activity's. createLayoutParams truncates the
        // float, so 10 dp at density 2.75 gives 27.5 and then 27.
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (dp * scale);
    }

}
