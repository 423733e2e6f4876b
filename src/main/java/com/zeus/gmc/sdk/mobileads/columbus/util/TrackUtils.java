/*
 * Turns an AnalyticsInfo into a parameter map and hands it, together with the app's package name
 * and the event's config key, to the shared AnalyticsUtilHelper.
 */
package com.zeus.gmc.sdk.mobileads.columbus.util;

import android.content.Context;

import com.miui.zeus.logger.MLog;
import com.zeus.gmc.sdk.mobileads.columbus.analytic.AnalyticsInfo;
import com.zeus.gmc.sdk.mobileads.msa.analytics.AnalyticsUtilHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends an ad-SDK analytics event under its config key.
 */
public final class TrackUtils {
    private static final String TAG = "TrackUtils";

    private TrackUtils() {
    }

    public static void trackAction(Context context, AnalyticsInfo info) {
        // Nothing is sent unless both are present; the gap is logged instead.
        if (context == null || info == null) {
            MLog.e(TAG, "trackAction: no context or event");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("e", info.adEvent);
        // selections and error_code are always sent, as 0 when unset; error_info is sent only when
        // present.
        params.put("selections", info.selections);
        params.put("error_code", info.error_code);
        if (info.error_info != null) {
            params.put("error_info", info.error_info);
        }
        AnalyticsUtilHelper.getInstance(context).trackAction(context.getPackageName(), info.configKey, params);
    }
}
