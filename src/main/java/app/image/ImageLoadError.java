/*
 * Immutable pair of an ErrorType category and the Throwable behind it, both set once in the
 * constructor.
 */
package app.image;

public class ImageLoadError {

    public enum ErrorType {
        IO_ERROR,
        DECODING_ERROR,
        NETWORK_DENIED,
        OUT_OF_MEMORY,
        UNKNOWN
    }

    private final ErrorType type;
    private final Throwable cause;

    public ImageLoadError(ErrorType errorType, Throwable errorCause) {
        type = errorType;
        cause = errorCause;
    }

    public ErrorType getType() {
        return type;
    }

    public Throwable getCause() {
        return cause;
    }
}
