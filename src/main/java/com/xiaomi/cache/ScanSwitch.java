/*
 * Reports the scan as enabled; the answer is always true.
 */
package com.xiaomi.cache;

public class ScanSwitch {

    public static boolean isEnabled() {
        return true;
    }
}
