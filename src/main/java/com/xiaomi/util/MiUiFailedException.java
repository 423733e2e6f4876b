/*
 * Unchecked, so it passes through methods without a throws clause; it carries either no message or
 * the given text.
 */
package com.xiaomi.util;

/**
 * Thrown by the native file and database calls when the library reports a failure; the callers
 * let it through where they swallow other exceptions.
 */
public class MiUiFailedException extends RuntimeException {
    public MiUiFailedException() {
        super();
    }

    public MiUiFailedException(String message) {
        super(message);
    }
}
