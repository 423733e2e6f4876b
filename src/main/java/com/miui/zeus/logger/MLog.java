/*
 * Static logging facade whose level methods all funnel into log, which checks both switches, joins
 * the parts and writes through Log.println.
 */
package com.miui.zeus.logger;

import android.util.Log;

/**
 * The ad SDK's log: android.util.Log behind two switches. Debug mode (setDebugOn) and the log
 * property (setLog) must both be on before anything is written; setDebugOff turns it off again.
 * The message parts of a call are joined; a trailing Throwable is logged with its stack trace.
 */
public final class MLog {
    /**
     * volatile so a switch flipped on one thread is seen by logging calls on others.
     */
    private static volatile boolean debugOn;
    private static volatile boolean logOn;

    private MLog() {
    }

    public static boolean isDebugOn() {
        return debugOn;
    }

    public static void setDebugOn(boolean on) {
        debugOn = on;
    }

    public static void setDebugOff() {
        debugOn = false;
    }

    public static void setLog(boolean on) {
        logOn = on;
    }

    public static void v(String tag, Object... parts) {
        log(Log.VERBOSE, tag, parts);
    }

    public static void d(String tag, Object... parts) {
        log(Log.DEBUG, tag, parts);
    }

    public static void i(String tag, Object... parts) {
        log(Log.INFO, tag, parts);
    }

    public static void w(String tag, Object... parts) {
        log(Log.WARN, tag, parts);
    }

    public static void e(String tag, Object... parts) {
        log(Log.ERROR, tag, parts);
    }

    /** Sensitive content (such as a whole server response): written at debug level. */
    public static void s(String tag, Object... parts) {
        // Same priority as d, so these messages are gated only by the two switches.
        log(Log.DEBUG, tag, parts);
    }

    private static void log(int priority, String tag, Object[] parts) {
        // Both flags start false, so nothing is logged until setDebugOn(true) and setLog(true)
        // have both run.
        if (!debugOn || !logOn) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        Throwable error = null;
        if (parts != null) {
            for (int i = 0; i < parts.length; i++) {
                // Only the last part is taken as the error; a Throwable earlier in the list is
                // appended by its toString. Example: d(tag, "id=", 7, ex) writes "id=7", a newline
                // and ex's stack trace.
                if (i == parts.length - 1 && parts[i] instanceof Throwable) {
                    error = (Throwable) parts[i];
                } else {
                    sb.append(parts[i]);
                }
            }
        }
        if (error != null) {
            sb.append('\n').append(Log.getStackTraceString(error));
        }
        // A null tag becomes MLog; a null parts array gives an empty message.
        Log.println(priority, tag == null ? "MLog" : tag, sb.toString());
    }
}
