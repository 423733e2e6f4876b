/*
 * isEnabled asks about the fixed tag "ParsingLogger" at DEBUG level, while log writes under
 * whatever tag the caller passes.
 */
package logging;

import android.util.Log;

/** Debug log of parse failures (ParsingErrorHandler.parsingErrorLogger). */
public final class ParsingLogger {

    private ParsingLogger() {
    }

    public static boolean isEnabled() {
        return Log.isLoggable("ParsingLogger", Log.DEBUG);
    }

    public static void log(String tag, String message, Throwable e) {
        Log.d(tag, message, e);
    }
}
