/*
 * Null checks that only log at debug level and never throw, so callers continue after a failed
 * check.
 */
package com.xiaomi.miglobaladsdk.loader;

import com.miui.zeus.logger.MLog;

import java.util.IllegalFormatException;

/**
 * 前置条件类
 */
public final class Preconditions {


    public static void checkNotNull(Object reference) {
        // The single empty-string argument is ignored because the message has no format
        // specifiers.
        checkNotNullOrLog(reference, "Object can not be null.", "");
    }

    private static boolean checkNotNullOrLog(Object obj, String format, Object... args) {
        if (obj != null) {
            return true;
        } else {
            MLog.d("Preconditions", formatMessage(format, args));
            return false;
        }
    }

    /**
     * A format that does not match its arguments raises IllegalFormatException, in which case the
     * raw format string is used instead.
     */
    private static String formatMessage(String format, Object... args) {
        String msg;
        try {
            String errorMessage = String.valueOf(format);
            msg = String.format(errorMessage, args);
        } catch (IllegalFormatException exception) {
            msg = String.valueOf(format);
            MLog.d("Preconditions", "preconditions had a format exception: " + exception.getMessage());
        }
        return msg;
    }

}
