/*
 * Reads localized strings from LocalStringDbUtil, either directly or with a fallback chosen by a
 * flag holder that is handed to the lookup.
 */
package com.xiaomi.cache3;

import com.xiaomi.func.cache.LocalStringDbUtil;

final public class CacheRequestHelper {
    public static void logTrace(final String message) {
    }

    public static String fetchFromCache(
            String packageName,
            String key,
            int platform,
            String languageCode) {
        return LocalStringDbUtil.getInstance().getLocalizedString(packageName,
                key, platform, languageCode, null);
    }

    public static String fetchWithFallback(final String key,
            final String cacheKey, final String languageCode, final int platformCode, String cacheValue) {
        final LocalStringDbUtil.BooleanCallback.BooleanHolder booleanHolder = new LocalStringDbUtil.BooleanCallback.BooleanHolder();
        final String result = LocalStringDbUtil.getInstance().getLocalizedString(
                key,
                cacheKey,
                platformCode,
                null,
                booleanHolder);
        // A non-null lookup result is returned first. Otherwise cacheValue is returned when the
        // holder's flag is set after the call, and failing that, the value of a fresh StringHolder
        // built with null.
        return result != null ? result : booleanHolder.getFlag() ? cacheValue
                : new LocalStringDbUtil.StringCallback.StringHolder(null).getValue();
    }
}
