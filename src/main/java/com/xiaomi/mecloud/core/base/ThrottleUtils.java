/*
 * Gates network queries on connectivity, and Result carries a query's error code, response code,
 * size, body and message.
 */
package com.xiaomi.mecloud.core.base;

import android.content.Context;

import app.util.NetworkAccessUtils;

/**
 * Whether a network query may go out now, and the outcome of one.
 */
public class ThrottleUtils {
    /** Throttled while the device has no connected network. */
    public static boolean isThrottled(Context context) {
        // A null context counts as throttled, so no query goes out without one.
        return context == null || !NetworkAccessUtils.isNetworkAvailable(context);
    }

    public static class Result {
        public int errorCode;
        public int responseCode;
        public int size;
        public byte[] body;
        public String message;
    }
}
