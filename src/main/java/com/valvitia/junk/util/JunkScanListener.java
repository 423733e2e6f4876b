/*
 * Callback contract for a junk scan: the scanner reports state, errors, per-item start, found and
 * done events and byte progress, and asks whether to skip or cancel an item.
 */
package com.valvitia.junk.util;

public interface JunkScanListener {
    /**
     * FLAG_1 to FLAG_256 are distinct powers of two and can be combined as bits; FLAG_ONE,
     * FLAG_TWO and FLAG_ZERO repeat the values of FLAG_1, FLAG_2 and FLAG_NONE.
     */
    public static final int FLAG_1 = 1;
    public static final int FLAG_128 = 128;
    public static final int FLAG_16 = 16;
    public static final int FLAG_2 = 2;
    public static final int FLAG_256 = 256;
    public static final int FLAG_32 = 32;
    public static final int FLAG_4 = 4;
    public static final int FLAG_64 = 64;
    public static final int FLAG_8 = 8;
    public static final int FLAG_INVALID = -1;
    public static final int FLAG_NONE = 0;
    public static final int FLAG_ONE = 1;
    public static final int FLAG_TWO = 2;
    public static final int FLAG_ZERO = 0;

    int getScanState();
    void onError(String str);
    void onItemDone(String str);
    void onItemFound(String str);
    void onItemStart(String str);
    void onProgressBytes(long j);
    boolean shouldSkip(String str);
    boolean isCancelled(String str);
}
