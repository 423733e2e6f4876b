package com.zeus.gmc.sdk.mobileads.columbus.util;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import com.xiaomi.utils.Commons;

/**
 * Region, size and layout-direction helpers of the Columbus SDK part.
 */
public final class AndroidUtils {
    private AndroidUtils() {
    }

    public static boolean isRegionRU(Context context) {
        return "RU".equalsIgnoreCase(Commons.getRegion());
    }

    public static int dp2px(Context context, float dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static boolean isRTL(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
