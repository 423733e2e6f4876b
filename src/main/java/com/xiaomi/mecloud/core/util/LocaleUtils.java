/*
 * Maps a locale tag to a rule-string key after lower-casing it and turning '_' into '-'.
 */
package com.xiaomi.mecloud.core.util;

import java.util.Locale;

/**
 * The language keys of the rule strings: the language code ("en"), and for Chinese "cn" or "tw".
 */
public class LocaleUtils {
    public static String normalizeLocale(String locale) {
        if (locale == null) {
            return null;
        }
        String s = locale.trim().toLowerCase(Locale.ROOT).replace('_', '-');
        if (s.startsWith("zh")) {
            // "zh_TW", "zh-HK" and "zh-Hant" give tw, "zh-CN" gives cn, and "en_US" gives en.
            return s.contains("tw") || s.contains("hk") || s.contains("hant") ? "tw" : "cn";
        }
        int dash = s.indexOf('-');
        return dash > 0 ? s.substring(0, dash) : s;
    }
}
