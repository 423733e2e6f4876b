/*
 * Builds a content URI with pkg as its authority and a fixed cache path; a null or empty pkg gives
 * null.
 */
package com.xiaomi.mecloud.core.cache;

import android.net.Uri;
import android.text.TextUtils;

public class CacheUriBuilder {
    public static Uri buildPkgUri(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return null;
        }
        return Uri.parse("content://" + pkg + "/xiaomi_clean_cloud/cache/cache_pkg");
    }
}
