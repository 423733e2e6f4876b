/*
 * Wraps android.util.Log warning and info calls behind one switch, isEnabled. Each method logs
 * only when that returns true; as written it returns false, so these calls write nothing.
 */
package com.xiaomi.util;

import android.util.Log;

public class DebugLog {

    public static boolean isEnabled() {
        return false;
    }

    public static void warn(String tag, String msg) {
        if (DebugLog.isEnabled()) {
            Log.w(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (DebugLog.isEnabled()) {
            Log.i(tag, msg);
        }
    }

    public static void warn(String tag, String msg, Throwable t) {
        if (DebugLog.isEnabled()) {
            Log.w(tag, msg, t);
        }
    }

    public static void info(String tag, String msg, Throwable t) {
        if (DebugLog.isEnabled()) {
            Log.i(tag, msg, t);
        }
    }
}
