/*
 * Reads StatFs block counts and block size as long values. It looks up getAvailableBlocksLong,
 * getBlockSizeLong or getBlockCountLong by reflection on each call. If the lookup or the invoke
 * fails, it prints the stack trace and falls back to the matching int getter. All three methods
 * follow this same pattern.
 */
package com.valvitia.junk.util;

import android.os.StatFs;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class StatFsCompat {
    /**
     * Always true, so the null checks below never throw; a null StatFs instead fails with
     * NullPointerException at getClass.
     */
    private static final boolean ASSERTIONS_DISABLED = true;

    // Uses the 64-bit getter when the platform has it, else the int one
    public static long getAvailableBlocksCompat(StatFs stat) {
        if (!ASSERTIONS_DISABLED && stat == null) {
            throw new AssertionError();
        }
        Method method = null;
        try {
            // The lookup is repeated on every call; nothing caches the Method.
            Method getMinMethod = stat.getClass().getMethod("getAvailableBlocksLong");
            method = getMinMethod;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        if (method != null) {
            try {
                return ((Long) method.invoke(stat, new Object[0])).longValue();
            } catch (IllegalArgumentException e2) {
                e2.printStackTrace();
            } catch (IllegalAccessException e3) {
                e3.printStackTrace();
            } catch (InvocationTargetException e4) {
                e4.printStackTrace();
            }
        }
        // The int getter's result is widened to long but cannot exceed Integer.MAX_VALUE, a limit
        // the long getters do not have on large volumes.
        return (long) stat.getAvailableBlocks();
    }

    public static long getBlockSizeCompat(StatFs stat) {
        if (!ASSERTIONS_DISABLED && stat == null) {
            throw new AssertionError();
        }
        Method method = null;
        try {
            Method getMinMethod = stat.getClass().getMethod("getBlockSizeLong");
            method = getMinMethod;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        if (method != null) {
            try {
                return ((Long) method.invoke(stat, new Object[0])).longValue();
            } catch (IllegalArgumentException e2) {
                e2.printStackTrace();
            } catch (IllegalAccessException e3) {
                e3.printStackTrace();
            } catch (InvocationTargetException e4) {
                e4.printStackTrace();
            }
        }
        // Reached both when the method is missing and when invoking it throws one of the three
        // caught exceptions.
        return (long) stat.getBlockSize();
    }

    public static long getBlockCountCompat(StatFs stat) {
        if (!ASSERTIONS_DISABLED && stat == null) {
            throw new AssertionError();
        }
        Method method = null;
        try {
            Method getMinMethod = stat.getClass().getMethod("getBlockCountLong");
            method = getMinMethod;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        if (method != null) {
            try {
                return ((Long) method.invoke(stat, new Object[0])).longValue();
            } catch (IllegalArgumentException e2) {
                e2.printStackTrace();
            } catch (IllegalAccessException e3) {
                e3.printStackTrace();
            } catch (InvocationTargetException e4) {
                e4.printStackTrace();
            }
        }
        return (long) stat.getBlockCount();
    }
}
