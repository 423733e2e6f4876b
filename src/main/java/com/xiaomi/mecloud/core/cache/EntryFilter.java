/*
 * Decides for each entry whether a scan mode keeps a cache rule, with privacyType above 0 as the
 * privacy test.
 */
package com.xiaomi.mecloud.core.cache;

import com.xiaomi.mecloud.LocalQuery.LocalEntry;

/**
 * Which cache rules a scan mode takes (SdCardCacheScanTask.scanMode): mode 3, the privacy-cache
 * scan, takes the rules of privacy data; modes 1 and 2 the other caches; mode 0 every rule.
 */
public class EntryFilter {
    public static boolean matches(int mode, LocalEntry entry) {
        boolean privacy = entry.privacyType > 0;
        switch (mode) {
            case 0:
                return true;
            case 3:
                return privacy;
            default:
                // Any mode other than 0 and 3, unknown values such as 7 included, keeps only
                // non-privacy rules; a privacyType of 0 or below counts as non-privacy.
                return !privacy;
        }
    }
}
