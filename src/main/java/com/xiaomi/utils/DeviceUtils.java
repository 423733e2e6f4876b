/*
 * Static helpers: a MIUI version check on a system property; screen size, density and dip
 * conversion from display metrics; and device-name, banner and country checks. Methods that take
 * no Context read the system resources' display metrics instead of an app Context's.
 */
package com.xiaomi.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.TypedValue;

import java.util.Locale;

import app.clean.SystemPropertyReader;

/**
 * Device facts read from the system properties and the display.
 */
public class DeviceUtils {

    /** MIUI 12 and later report a ui version code of 10 or more. */
    public static boolean isMiui12() {
        try {
            // A missing property falls back to "0", which gives false; a non-numeric value is
            // caught and also gives false.
            return Integer.parseInt(SystemPropertyReader.getString("ro.miui.ui.version.code", "0")) >= 10;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isHeightLessThan1920() {
        return Resources.getSystem().getDisplayMetrics().heightPixels < 1920;
    }

    public static int dipsToIntPixels(float dips, Context context) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 is 27.5,
        // which gives 28.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /** Whether this is the E10 device (its build device name). */
    public static boolean isE10() {
        return "e10".equalsIgnoreCase(Build.DEVICE);
    }

    /** A banner fits beside the header only on screens at least 1920 px high. */
    public static boolean isBannerSupported() {
        // A height of exactly 1920 px counts as supported.
        return !isHeightLessThan1920();
    }

    /** The country of the default locale. */
    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }
}
