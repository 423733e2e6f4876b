/*
 * Answers yes/no questions about single bits of two integer flag words, a main word and an OEM
 * word, both read from configuration. getMainFlags and getOemFlags each look first in a static
 * cache, then in AppPreferences, then in the "global" section of ConfigStore under "flag" or
 * "flag_oem", and write a non-zero value read from the asset back to preferences. Each predicate
 * masks one bit with 2 to the power of its index and reports it as set (non-zero) or clear (zero).
 * Because 0 also means "not loaded", a word whose real value is 0 is looked up again on every
 * call.
 */
package com.xiaomi.config;

import com.xiaomi.settings.AppPreferences;
import com.fenmevex.security.XiaomiSecurityApplication;

public class FlagBits {
    private static final int MAIN_BIT_5 = 5;
    private static final int MAIN_BIT_0 = 0;
    private static final int MAIN_BIT_18 = 18;
    private static final int MAIN_BIT_26 = 26;
    private static final int MAIN_BIT_25 = 25;
    private static final int MAIN_BIT_17 = 17;
    private static final int MAIN_BIT_24 = 24;
    private static final int MAIN_BIT_16 = 16;
    private static final int MAIN_BIT_15 = 15;
    private static final int MAIN_BIT_6 = 6;
    private static final int OEM_BIT_0 = 0;
    private static final int MAIN_BIT_8 = 8;
    private static final int MAIN_BIT_23 = 23;
    private static final int MAIN_BIT_1 = 1;
    private static final int MAIN_BIT_2 = 2;
    private static final int MAIN_BIT_14 = 14;
    private static final int MAIN_BIT_13 = 13;
    private static final int MAIN_BIT_30 = 30;
    private static final int MAIN_BIT_22 = 22;
    private static final int MAIN_BIT_12 = 12;
    private static final int MAIN_BIT_7 = 7;
    private static final int OEM_BIT_13 = 13;
    private static final int MAIN_BIT_9 = 9;
    private static final int MAIN_BIT_29 = 29;
    private static final int MAIN_BIT_21 = 21;
    private static final int OEM_BIT_6 = 6;
    private static final int MAIN_BIT_28 = 28;
    private static final int MAIN_BIT_3 = 3;
    private static final int MAIN_BIT_4 = 4;
    private static final int MAIN_BIT_10 = 10;
    private static final int OEM_BIT_5 = 5;
    private static final int OEM_BIT_4 = 4;
    private static final int OEM_BIT_12 = 12;
    private static final int OEM_BIT_3 = 3;
    private static final int OEM_BIT_7 = 7;
    private static final int MAIN_BIT_11 = 11;
    private static final int OEM_BIT_2 = 2;
    private static final int OEM_BIT_14 = 14;
    private static final int MAIN_BIT_20 = 20;
    private static final int OEM_BIT_1 = 1;
    private static final int OEM_BIT_10 = 10;
    private static final int OEM_BIT_11 = 11;
    private static final int MAIN_BIT_27 = 27;
    private static final int MAIN_BIT_19 = 19;
    private static final int OEM_BIT_8 = 8;
    private static final int OEM_BIT_9 = 9;
    private static final int OEM_BIT_15 = 15;
    private static final int OEM_BIT_16 = 16;
    private static final int OEM_BIT_17 = 17;
    private static final int OEM_BIT_18 = 18;
    private static final int OEM_BIT_19 = 19;
    private static final int OEM_BIT_20 = 20;
    private static final int OEM_BIT_21 = 21;
    private static final int OEM_BIT_22 = 22;
    private static final int OEM_BIT_23 = 23;
    /**
     * Zero means not yet known; once a non-zero value is read, it is returned for the rest of the
     * process without consulting preferences or the asset.
     */
    private static int cachedMainFlags = 0;
    /**
     * Same rule as cachedMainFlags, applied to the OEM word.
     */
    private static int cachedOemFlags = 0;

    /**
     * Math.pow(2, 21) is exactly 2097152, so the cast gives the mask; an OEM word of 2097153 has
     * bit 21 set, so this returns false.
     */
    public static boolean isOemBit21Clear() {
        return (getOemFlags() & ((int) Math.pow(2.0d, 21.0d))) == 0;
    }

    /**
     * For an OEM word of 2048, 2048 & 2048 = 2048, so this is true; for 2047 the result is 0, so
     * it is false.
     */
    public static boolean isOemBit11Set() {
        return (getOemFlags() & ((int) Math.pow(2.0d, 11.0d))) != 0;
    }

    public static boolean isOemBit22Clear() {
        return (getOemFlags() & ((int) Math.pow(2.0d, 22.0d))) == 0;
    }

    public static boolean isOemBit5Set() {
        return (getOemFlags() & ((int) Math.pow(2.0d, 5.0d))) != 0;
    }

    public static boolean isMainBit18Clear() {
        return (getMainFlags() & ((int) Math.pow(2.0d, 18.0d))) == 0;
    }

    public static boolean isMainBit9Clear() {
        // For the main word 1056, 1056 & 512 = 0, so bit 9 is clear and this returns true.
        return (getMainFlags() & ((int) Math.pow(2.0d, 9.0d))) == 0;
    }

    public static boolean isOemBit23Clear() {
        return (getOemFlags() & ((int) Math.pow(2.0d, 23.0d))) == 0;
    }

    /**
     * For the main word 1056, 1056 & 1024 = 1024, so this returns true.
     */
    public static boolean isMainBit10Set() {
        return (getMainFlags() & ((int) Math.pow(2.0d, 10.0d))) != 0;
    }

    public static boolean isMainBit19Clear() {
        return (getMainFlags() & ((int) Math.pow(2.0d, 19.0d))) == 0;
    }

    public static boolean isMainBit11Set() {
        return (getMainFlags() & ((int) Math.pow(2.0d, 11.0d))) != 0;
    }

    public static boolean isMainBit20Clear() {
        return (getMainFlags() & ((int) Math.pow(2.0d, 20.0d))) == 0;
    }

    public static boolean isMainBit21Clear() {
        return (getMainFlags() & ((int) Math.pow(2.0d, 21.0d))) == 0;
    }

    public static boolean isOemBit12Clear() {
        return (getOemFlags() & ((int) Math.pow(2.0d, 12.0d))) == 0;
    }

    public static boolean isOemBit6Set() {
        return (getOemFlags() & ((int) Math.pow(2.0d, 6.0d))) != 0;
    }

    // Cached, then stored preferences, then the "global"/"flag" entry of the asset config
    public static int getMainFlags() {
        if (cachedMainFlags != 0) {
            return cachedMainFlags;
        }
        // The preferences object is fetched on every call until a non-zero word is cached; when it
        // is null, both the read and the write-back are skipped.
        AppPreferences preferences = AppPreferences.getInstance(XiaomiSecurityApplication.getInstance().getApplicationContext());
        if (preferences != null) {
            // The stored value replaces the cache even when it is 0; in that case control falls
            // through to the asset config.
            cachedMainFlags = preferences.getAssetsCfgFlag();
            if (cachedMainFlags != 0) {
                return cachedMainFlags;
            }
        }
        String value = ConfigStore.getInstance().getValue("global", "flag");
        if (value == null) {
            // A missing entry returns 0 without touching the cache, so the next call repeats the
            // whole lookup.
            return 0;
        }
        // Integer.valueOf parses decimal text and throws NumberFormatException for anything that
        // is not an int; "1056" gives 1056, which has bits 5 and 10 set (32 + 1024).
        cachedMainFlags = Integer.valueOf(value);
        // Only non-zero values are persisted, so a 0 is never stored as a real answer; whenever
        // the static cache starts empty, preferences then supply the word without the asset.
        if (cachedMainFlags != 0 && preferences != null) {
            preferences.setAssetsCfgFlag(cachedMainFlags);
        }
        return cachedMainFlags;
    }

    /**
     * The mask is 2^28 = 268435456; a word of 268435457 (bit 28 plus bit 0) makes this true.
     */
    public static boolean isMainBit28Set() {
        return (getMainFlags() & ((int) Math.pow(2.0d, 28.0d))) != 0;
    }

    public static boolean isMainBit12Clear() {
        return (getMainFlags() & ((int) Math.pow(2.0d, 12.0d))) == 0;
    }

    public static boolean isOemBit7Set() {
        return (getOemFlags() & ((int) Math.pow(2.0d, 7.0d))) != 0;
    }

    public static boolean isMainBit22Clear() {
        return (getMainFlags() & ((int) Math.pow(2.0d, 22.0d))) == 0;
    }

    public static boolean isOemBit8Clear() {
        return (getOemFlags() & ((int) Math.pow(2.0d, 8.0d))) == 0;
    }

    public static boolean isMainBit23Clear() {
        return (getMainFlags() & ((int) Math.pow(2.0d, 23.0d))) == 0;
    }

    public static boolean isMainBit4Clear() {
        return (getMainFlags() & ((int) Math.pow(2.0d, 4.0d))) == 0;
    }

    public static boolean isMainBit13Clear() {
        return (getMainFlags() & ((int) Math.pow(2.0d, 13.0d))) == 0;
    }

    // Cached, then stored preferences, then the "global"/"flag_oem" entry of the asset config
    public static int getOemFlags() {
        if (cachedOemFlags != 0) {
            return cachedOemFlags;
        }
        AppPreferences preferences = AppPreferences.getInstance(XiaomiSecurityApplication.getInstance().getApplicationContext());
        if (preferences != null) {
            // Same order as getMainFlags: a stored 0 falls through to the asset entry.
            cachedOemFlags = preferences.getAssetsCfgFlagOem();
            if (cachedOemFlags != 0) {
                return cachedOemFlags;
            }
        }
        String value = ConfigStore.getInstance().getValue("global", "flag_oem");
        if (value == null) {
            return 0;
        }
        // A value of "-1" parses to a word with all 32 bits set, so every Set predicate on the OEM
        // word returns true and every Clear predicate returns false.
        cachedOemFlags = Integer.valueOf(value);
        if (cachedOemFlags != 0 && preferences != null) {
            preferences.setAssetsCfgFlagOem(cachedOemFlags);
        }
        return cachedOemFlags;
    }

    public static boolean isOemBit18Set() {
        return (getOemFlags() & ((int) Math.pow(2.0d, 18.0d))) != 0;
    }

    public static boolean isMainBit29Clear() {
        return (getMainFlags() & ((int) Math.pow(2.0d, 29.0d))) == 0;
    }

    public static boolean isOemBit19Set() {
        return (getOemFlags() & ((int) Math.pow(2.0d, 19.0d))) != 0;
    }

    /**
     * For the main word 1056 (bits 5 and 10), 1056 & 64 = 0, so this returns false.
     */
    public static boolean isMainBit6Set() {
        return (getMainFlags() & ((int) Math.pow(2.0d, 6.0d))) != 0;
    }

    public static boolean isOemBit15Set() {
        return (getOemFlags() & ((int) Math.pow(2.0d, 15.0d))) != 0;
    }

    public static boolean isMainBit15Clear() {
        return (getMainFlags() & ((int) Math.pow(2.0d, 15.0d))) == 0;
    }

    /**
     * 2^30 = 1073741824 is the largest mask used here and is still a positive int; bit 31 is
     * tested by none of these predicates.
     */
    public static boolean isMainBit30Set() {
        return (getMainFlags() & ((int) Math.pow(2.0d, 30.0d))) != 0;
    }

    public static boolean isMainBit7Clear() {
        return (getMainFlags() & ((int) Math.pow(2.0d, 7.0d))) == 0;
    }

    public static boolean isOemBit9Clear() {
        return (getOemFlags() & ((int) Math.pow(2.0d, 9.0d))) == 0;
    }

    public static boolean isOemBit10Clear() {
        return (getOemFlags() & ((int) Math.pow(2.0d, 10.0d))) == 0;
    }

    public static boolean isOemBit16Set() {
        return (getOemFlags() & ((int) Math.pow(2.0d, 16.0d))) != 0;
    }

    /**
     * 2^0 = 1, so this is true exactly when the OEM word is even, which includes 0.
     */
    public static boolean isOemBit0Clear() {
        return (getOemFlags() & ((int) Math.pow(2.0d, 0.0d))) == 0;
    }

    public static boolean isOemBit1Set() {
        return (getOemFlags() & ((int) Math.pow(2.0d, 1.0d))) != 0;
    }

    /**
     * 2^24 = 16777216 is exactly representable as a double, so the int cast loses nothing; the
     * same holds for every exponent used here.
     */
    public static boolean isMainBit24Set() {
        return (getMainFlags() & ((int) Math.pow(2.0d, 24.0d))) != 0;
    }

    public static boolean isOemBit2Clear() {
        return (getOemFlags() & ((int) Math.pow(2.0d, 2.0d))) == 0;
    }

    public static boolean isOemBit13Set() {
        return (getOemFlags() & ((int) Math.pow(2.0d, 13.0d))) != 0;
    }

    public static boolean isMainBit25Set() {
        return (getMainFlags() & ((int) Math.pow(2.0d, 25.0d))) != 0;
    }

    public static boolean isOemBit3Set() {
        return (getOemFlags() & ((int) Math.pow(2.0d, 3.0d))) != 0;
    }

    public static boolean isOemBit20Set() {
        return (getOemFlags() & ((int) Math.pow(2.0d, 20.0d))) != 0;
    }

    public static boolean isMainBit16Clear() {
        return (getMainFlags() & ((int) Math.pow(2.0d, 16.0d))) == 0;
    }

    public static boolean isMainBit26Set() {
        return (getMainFlags() & ((int) Math.pow(2.0d, 26.0d))) != 0;
    }

    public static boolean isOemBit4Clear() {
        return (getOemFlags() & ((int) Math.pow(2.0d, 4.0d))) == 0;
    }

    public static boolean isOemBit17Set() {
        return (getOemFlags() & ((int) Math.pow(2.0d, 17.0d))) != 0;
    }

    public static boolean isMainBit8Clear() {
        return (getMainFlags() & ((int) Math.pow(2.0d, 8.0d))) == 0;
    }

    public static boolean isMainBit17Clear() {
        return (getMainFlags() & ((int) Math.pow(2.0d, 17.0d))) == 0;
    }

    public static boolean isOemBit14Set() {
        return (getOemFlags() & ((int) Math.pow(2.0d, 14.0d))) != 0;
    }

    public static boolean isMainBit27Clear() {
        return (getMainFlags() & ((int) Math.pow(2.0d, 27.0d))) == 0;
    }
}
