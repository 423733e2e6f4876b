/*
 * Keeps one code and message pair; each record call overwrites both, and before the first call
 * they read as 0 and null.
 */
package ads.error;

/**
 * The last reason a load was refused or failed, reported with the GET_AD event.
 */
public class ErrorInfo {
    private int code;
    private String message;

    public void record(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
