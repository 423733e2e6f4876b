/*
 * Immutable int bounds; the constructor takes low first and does not require low to be at most
 * high.
 */
package com.valvitia.mecloud.core.registry;

public final class Range {
    private final int high;
    private final int low;

    public Range(int low, int high) {
        this.low = low;
        this.high = high;
    }

    public int getLow() {
        return this.low;
    }

    public int getHigh() {
        return this.high;
    }
}
