/*
 * Defines a callback for exceptions raised while parsing, with two ready-made handlers that
 * forward to different loggers.
 */
package parsing;

import androidx.annotation.NonNull;

import logging.ErrorLogger;
import logging.ParsingLogger;

public interface ParsingErrorHandler {

    ParsingErrorHandler parsingErrorLogger = e -> logParsingError(e);

    ParsingErrorHandler androidErrorLogger = e -> logErrorMessage(e);

    /**
     * Logs only when ErrorLogger is enabled; otherwise the exception is silently dropped.
     */
    private static void logErrorMessage(Exception e) {
        if (ErrorLogger.isEnabled()) {
            ErrorLogger.logError(e.getMessage(), e);
        }
    }

    private static void logParsingError(Exception e) {
        if (ParsingLogger.isEnabled()) {
            ParsingLogger.log("ParsingErrorLogger", "An error occurred during parsing process", e);
        }
    }

    void onError(@NonNull Exception e);

    /**
     * The message argument is ignored; only the exception reaches onError.
     */
    default void handleError(@NonNull Exception e, @NonNull String message) {
        onError(e);
    }
}
