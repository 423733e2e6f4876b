/*
 * Holds millisecond constants and a strict elapsed-time test. isExpired(1000, 2500, 1500) is false
 * because 1500 is not more than 1500, while now = 2501 makes it true.
 */
package util;

/** Time units and window checks shared by the ad code. */
public final class TimeWindowUtils {
    /** One second: loop counts and intervals in the configs are given in seconds. */
    public static final int INTERVAL_UNIT_MILLIS = 1000;
    /** The base delay (one second) that longer timeouts are multiples of. */
    public static final int BASE_DELAY_MS = 1000;
    /** No time limit for a lookup that takes one (0). */
    public static final long DEFAULT = 0L;

    private TimeWindowUtils() {
    }

    /** Whether more than windowMillis have passed from start to now. */
    public static boolean isExpired(long start, long now, long windowMillis) {
        return now - start > windowMillis;
    }
}
