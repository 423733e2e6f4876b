/*
 * Holds one eagerly created CallActiveManager shared through getInstance, plus a static helper
 * that joins a string with PREFIX.
 */
package com.xiaomi.callactive;

import android.content.Context;

public class CallActiveManager {

    public static final String PREFIX = "xm";

    /**
     * Despite the name, PREFIX is appended after str, so "call" becomes "callxm". A null str
     * throws NullPointerException from the StringBuilder constructor.
     */
    public static String withPrefix(String str) {
        StringBuilder sb = new StringBuilder(str);
        sb.append(PREFIX);
        return sb.toString();
    }

    private static final int LEVEL_PRIMARY = 1;
    private static final int LEVEL_SECONDARY = 2;

    private static final String KEY_DO = "do";

    private static final long ONE_HOUR_MILLIS = 60 * 60 * 1000L;
    private static final long HOURS_PER_WEEK = 24 * 7L;
    private static final long TIMEOUT_MILLIS = 3000L;
    private static final CallActiveManager INSTANCE = new CallActiveManager();
    public static CallActiveManager getInstance() {
        return INSTANCE;
    }


    private void logEvent(String paramString) {
        return;
    }

    void stopActiveCall(Context context) {
        return;
    }

    public void startActiveCall(Context context) {
        return;
    }
}
