/*
 * Holds four integer flag constants, with FLAG_ONE as the default, and isEnabled always returns
 * true.
 */
package com.xiaomi.packages.util;

public class RegionChecker {

    public static final int FLAG_ONE = 1;
    public static final int FLAG_TWO = 2;
    public static final int FLAG_THREE = 3;
    public static final int FLAG_FOUR = 4;

    public static final int FLAG_DEFAULT = FLAG_ONE;

    public static boolean isEnabled() {
        return true;
    }

}
