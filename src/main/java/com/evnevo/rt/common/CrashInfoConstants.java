/*
 * Holds two shared, non-final static values: an int limit and a key string.
 */
package com.evnevo.rt.common;

public class CrashInfoConstants {

    public static int DEFAULT_LIMIT = 32;

    public static String EXTRA_CRASH_INFO = "extra_crash_info";
}
