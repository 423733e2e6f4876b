/*
 * Thin wrappers over Commons, DeviceUtils and the resource configuration.
 */
package com.zeus.gmc.sdk.mobileads.columbus.util;

import android.content.Context;
import android.view.View;

import com.xiaomi.utils.Commons;
import com.xiaomi.utils.DeviceUtils;

/**
 * Region, size and layout-direction helpers of the Columbus SDK part.
 */
public final class AndroidUtils {
    private AndroidUtils() {
    }

    public static boolean isRegionRU(Context context) {
        // Case-insensitive, so "ru" also counts; a null region gives false.
        return "RU".equalsIgnoreCase(Commons.getRegion());
    }

    public static int dp2px(Context context, float dp) {
        // Rounds to the nearest pixel through DeviceUtils.dipsToIntPixels.
        return DeviceUtils.dipsToIntPixels(dp, context);
    }

    public static boolean isRTL(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
