/*
 * Fixed network failure kinds with negative codes from -1 to -7, each with a short message.
 * Instances never change after construction.
 */
package com.xiaomi.miglobaladsdk;

/**
 * A network failure kind with its code and message, as NetworkRequestUtil hands it to its
 * listeners.
 */
public class ErrorCode {
    public static final ErrorCode NETWORK_URL_ERROR = new ErrorCode(-1, "url error");
    public static final ErrorCode NETWORK_RESPONSE_ERROR = new ErrorCode(-2, "response error");
    public static final ErrorCode NETWORK_TIMEOUT_ERROR = new ErrorCode(-3, "timeout");
    public static final ErrorCode NETWORK_ENCODING_ERROR = new ErrorCode(-4, "encoding error");
    public static final ErrorCode NETWORK_PROTOCOL_ERROR = new ErrorCode(-5, "protocol error");
    public static final ErrorCode NETWORK_REDIRECT_ERROR = new ErrorCode(-6, "redirect error");
    public static final ErrorCode NETWORK_OTHER_ERROR = new ErrorCode(-7, "other error");

    private final int code;
    private final String message;

    private ErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** The same kind with another message. */
    public ErrorCode withMessage(String message) {
        // The copy is a new object and equals isn't overridden. Compare a copy with the constants
        // by getCode, not with ==.
        return new ErrorCode(code, message);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // NETWORK_TIMEOUT_ERROR prints as "-3: timeout".
        return code + ": " + message;
    }
}
