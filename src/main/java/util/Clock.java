/*
 * A static wrapper around System.currentTimeMillis, whose value can jump when the device clock is
 * changed.
 */
package util;

/** Wall-clock time in milliseconds. */
public final class Clock {

    private Clock() {
    }

    public static long now() {
        return System.currentTimeMillis();
    }
}
