/*
 * Opens the writable query-cache database through ResidualDatabaseSource under the given name and
 * answers table lookups with KCacheQueryDbOpenHelper's table instances in place of the parent's.
 */
package com.xiaomi.mecloud.core.cache;

import android.content.Context;

import com.xiaomi.mecloud.CleanCloudHelper;
import com.xiaomi.mecloud.core.base.DbTable;
import com.xiaomi.mecloud.core.residual.ResidualDatabaseSource;

/**
 * The writable app-cache query cache (pkgcache_cache.db): a ResidualDatabaseSource whose tables
 * are those of KCacheQueryDbOpenHelper.
 */
public class CacheDbPath extends ResidualDatabaseSource {
    public CacheDbPath(Context context, CleanCloudHelper helper, String name) {
        super(context, helper, name);
        KCacheQueryDbOpenHelper.isInitialized(context);
    }

    @Override
    public DbTable getTable(String name) {
        return KCacheQueryDbOpenHelper.getInstance(name);
    }
}
