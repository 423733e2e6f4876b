/*
 * getExpiryMillis returns the database name string from CacheDbNames.residualDbName. The helper
 * argument is never read.
 */
package com.xiaomi.mecloud.core.residual;

import com.xiaomi.mecloud.CleanCloudHelper;
import com.xiaomi.mecloud.core.cache.CacheDbNames;

/**
 * Names the read-only high-frequency residual rule database (see CacheDbNames).
 */
public class ResidualTimes {
    public static String getExpiryMillis(CleanCloudHelper helper) {
        return CacheDbNames.residualDbName();
    }
}
