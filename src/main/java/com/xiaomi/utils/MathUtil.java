/*
 * Clamps an int into [min, max] (max wins if min > max) and draws a uniform double in [min, max)
 * using a fresh Random on each call.
 */
package com.xiaomi.utils;

import java.util.Random;

public final class MathUtil {

    public static int clamp(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    public static double randomBetween(double min, double max) {
        return min + (new Random().nextDouble() * (max - min));
    }

}
