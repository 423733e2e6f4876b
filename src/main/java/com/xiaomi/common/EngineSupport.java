/*
 * Static-only helper: string lookups fall back to the caller's text, and version lines go to
 * AppLogger under VerInfo.
 */
package com.xiaomi.common;

import com.xiaomi.util.AppLogger;

/**
 * Host support the junk engine asks for: localized strings of its rule data and version-info
 * log lines.
 */
public final class EngineSupport {
    private static final String TAG_VERSION = "VerInfo";

    /**
     * Private, so the class is never instantiated.
     */
    private EngineSupport() {
    }

    /**
     * The localized text of a rule-data string (table, column, string id). The app ships no
     * localized string table for the rule data, so the rule's own text, defaultData, is the one
     * there is.
     */
    public static String getLocalStringResource(String table, String column, int stringId, String defaultData) {
        // table, column and stringId are ignored, so the result is always defaultData, null
        // included.
        return defaultData;
    }

    /** Writes one version-info line to the app log. */
    public static void writeVersionInfoLog(String message) {
        AppLogger.info(TAG_VERSION, message);
    }
}
