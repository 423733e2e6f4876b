/*
 * Gives request builders the device region, read through the shared Commons.getRegion.
 */
package com.zeus.gmc.sdk.mobileads.columbus.remote.module.util;

import android.content.Context;

import com.xiaomi.utils.Commons;

/**
 * Device facts the remote module sends with its requests.
 */
public final class AndroidUtils {
    private AndroidUtils() {
    }

    /** The device's region code, e.g. "IN"; sent as the "r" parameter. */
    public static String getRegion(Context context) {
        return Commons.getRegion();
    }
}
