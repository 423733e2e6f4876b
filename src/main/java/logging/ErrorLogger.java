/*
 * Checks whether the tag logs at ERROR level and writes errors with their throwable.
 * String.valueOf turns a null message into "null".
 */
package logging;

import android.util.Log;

/** Error log of the parsing handlers (ParsingErrorHandler.androidErrorLogger). */
public final class ErrorLogger {
    private static final String TAG = "ErrorLogger";

    private ErrorLogger() {
    }

    public static boolean isEnabled() {
        return Log.isLoggable(TAG, Log.ERROR);
    }

    public static void logError(String message, Throwable e) {
        Log.e(TAG, String.valueOf(message), e);
    }
}
