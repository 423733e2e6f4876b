package com.xiaomi.mecloud.core.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether a network query may go out now, and the outcome of one.
 */
public class ThrottleUtils {
    /** Throttled while the device has no connected network. */
    public static boolean isThrottled(Context context) {
        if (context == null) {
            return true;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null || !info.isConnected();
    }

    public static class Result {
        public int errorCode;
        public int responseCode;
        public int size;
        public byte[] body;
        public String message;
    }
}
