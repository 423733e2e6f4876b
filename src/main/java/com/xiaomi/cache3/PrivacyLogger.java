/*
 * Tags messages as Privacy or ROOT and writes them at info level through AppLogger.
 */
package com.xiaomi.cache3;

import com.xiaomi.util.AppLogger;

public class PrivacyLogger {
    public static void logPrivacy(final String message) {
        AppLogger.info("Privacy", message);
    }

    public static void logRoot(final String message) {
        AppLogger.info("ROOT", message);
    }
}
