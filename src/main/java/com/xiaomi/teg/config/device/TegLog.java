package com.xiaomi.teg.config.device;

import android.text.TextUtils;

/**
 * Static wrapper over android.util.Log that splits long messages and gates lower levels behind the
 * enabled flag.
 */
public class TegLog {
    /**
     * Default message tag when using this class.
     */
    private static final String DEFAULT_TAG = "TEG_CONFIG";
    /**
     * Each Log call gets at most this many characters; a 9000-char message goes out as 4000, 4000
     * and 1000.
     */
    private static final int MAX_MESSAGE_LENGTH = 4000;

    /**
     * Levels used to select the Log method to write with.
     *
     */
    public enum LogLevel {
        VERBOSE(0),
        INFO(1),
        DEBUG(2),
        WARNING(3),
        ERROR(4);

        int code;
        LogLevel(int code) {
            this.code = code;
        }

        /**
         * Throws IllegalArgumentException for unknown names and NullPointerException for null.
         */
        public static LogLevel fromName(String name){
            return Enum.valueOf(LogLevel.class, name);
        }

        public int getCode() {
            return code;
        }
        public static LogLevel[] getAll(){
            // Returns a copy so callers cannot modify the array used by the enum.
            return LogLevel.values().clone();
        }
    }

    private static void logWithLevel(LogLevel level, String tag, String message,
            Throwable throwable) {
        // Null or empty tags fall back to the default tag.
        if (TextUtils.isEmpty(tag)) {
            tag = DEFAULT_TAG;
        }
        if (level.getCode() == LogLevel.VERBOSE.getCode()) {
            android.util.Log.v(tag, message, throwable);
        } else if (level.getCode() == LogLevel.INFO.getCode()) {
            android.util.Log.i(tag, message, throwable);
        } else if (level.getCode() == LogLevel.DEBUG.getCode()) {
            android.util.Log.d(tag, message, throwable);
        } else if (level.getCode() == LogLevel.WARNING.getCode()) {
            android.util.Log.w(tag, message, throwable);
        } else if (level.getCode() == LogLevel.ERROR.getCode()) {
            android.util.Log.e(tag, message, throwable);
        }
    }

    private static void logChunked(LogLevel level, String tag, String message,
            Throwable throwable) {
        // Null or empty messages are dropped entirely, including their throwable.
        if (TextUtils.isEmpty(message)) {// Don't log empty strings
            return;
        }
        if (message.length() > MAX_MESSAGE_LENGTH) {
            // Only the last chunk carries the throwable, so the stack trace follows the complete
            // message text.
            logWithLevel(level, tag, message.substring(0, MAX_MESSAGE_LENGTH),
                    null /* throwable */);
            // Recursion depth grows with message length divided by 4000.
            logChunked(level, tag, message.substring(MAX_MESSAGE_LENGTH, message.length()),
                    null /* throwable */);
        } else {
            logWithLevel(level, tag, message, throwable);
        }
    }

    /**
     * Writes an info level message.
     */
    public static void info(String message) {
        info(DEFAULT_TAG, message);
    }

    public static void warning(String message) {
        warning(DEFAULT_TAG, message);
    }

    public static void error(String message) {
        error(DEFAULT_TAG, message);
    }

    /**
     * Writes a message to the log (if debug enabled).
     */
    public static void info(String tag, String message) {
        if (enabled) {
            logChunked(LogLevel.INFO, tag, message, null /* throwable */);
        }
    }

    /**
     * Writes a warning message. Warnings always get logged no matter debug is enabled or disabled.
     */
    public static void warning(String tag, String message, Throwable t) {
        // Unlike warning(tag, message), this overload ignores the enabled flag.
        logChunked(LogLevel.WARNING, tag, message, t);
    }

    /**
     * Writes an error level message. Errors always get logged no matter debug is enabled or
     * disabled.
     */
    public static void error(String tag, String message) {
        logChunked(LogLevel.ERROR, tag, message, null /* throwable */);
    }

    /**
     * Writes a warning message if logging is enabled.
     */
    public static void warning(String tag, String message) {
        if (enabled) {
            logChunked(LogLevel.WARNING, tag, message, null /* throwable */);
        }
    }

    /**
     * Writes an error level message. Errors always get logged no matter debug is enabled or
     * disabled.
     */
    public static void error(String tag, String message, Throwable t) {
        logChunked(LogLevel.ERROR, tag, message, t);
    }

    public static void info(String tag, String message, Throwable t) {
        if (enabled) {
            logChunked(LogLevel.INFO, tag, message, t);
        }
    }

    public static void debug(String message) {
        debug(DEFAULT_TAG, message);
    }

    /**
     * Writes a debug level message to the log.
     */
    public static void debug(String tag, String message) {
        if (enabled) {
            logChunked(LogLevel.DEBUG, tag, message, null /* throwable */);
        }
    }

    public static void debug(String tag, String message, Throwable t) {
        if (enabled) {
            logChunked(LogLevel.DEBUG, tag, message, t);
        }
    }

    /**
     * Whether the messages that depend on the enabled state are written.
     */
    private static boolean enabled;

    /**
     * Sets whether this logger should write messages to the log.
     */
    public static void setEnabled(boolean debugging) {
        enabled = debugging;
    }

    /**
     * Returns whether or not debug level messages should be output.
     */
    public static boolean isEnabled() {
        return enabled;
    }

    public static void verbose(String message) {
        verbose(DEFAULT_TAG, message);
    }

    /**
     * Writes a verbose level message to the log.
     */
    public static void verbose(String tag, String message) {
        if (enabled) {
            logChunked(LogLevel.VERBOSE, tag, message, null);
        }
    }

    public static void verbose(String tag, String message, Throwable t) {
        if (enabled) {
            logChunked(LogLevel.VERBOSE, tag, message, t);
        }
    }

    public static void warning(String tag, Throwable t) {
        if (enabled) {
            logWithLevel(LogLevel.WARNING, tag, "", t);
        }
    }

    /**
     * Returns the string representation of the exception.
     */
    public static String getStackTraceString(Throwable tr) {
        return android.util.Log.getStackTraceString(tr);
    }
}
