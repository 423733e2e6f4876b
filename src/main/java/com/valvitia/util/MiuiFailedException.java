package com.valvitia.util;

/**
 * Thrown where a native scan call fails; callers catch it and fall back to Java code.
 */
public class MiuiFailedException extends RuntimeException {
    public MiuiFailedException() {
    }

    public MiuiFailedException(String message) {
        super(message);
    }
}
