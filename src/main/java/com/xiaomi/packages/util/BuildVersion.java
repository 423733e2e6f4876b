/*
 * Reports the device API level from Build.VERSION.SDK_INT, while the four feature checks return
 * true unconditionally, whatever that level is.
 */
package com.xiaomi.packages.util;

import android.os.Build;

public class BuildVersion {

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean supportsFeatureA() {
        return true;
    }

    public static boolean supportsFeatureB() {
        return true;
    }

    public static boolean supportsFeatureC() {
        return true;
    }

    public static boolean supportsFeatureD() {
        return true;
    }
}
