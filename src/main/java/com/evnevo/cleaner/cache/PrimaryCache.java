/*
 * Singleton BaseCache for the database at SecurityFileUtils.getPathCleanEfcDbPath(); the path is
 * read once, on the first synchronized getInstance call, and reused afterwards.
 */
package com.evnevo.cleaner.cache;

import com.fenmevex.security.update.SecurityFileUtils;

public class PrimaryCache extends BaseCache {


    // 单一实例
    private static PrimaryCache instance = null;

    protected PrimaryCache(String cacheName) {
        super(cacheName);
    }

    // 获得实例
    public static synchronized PrimaryCache getInstance() {
        if (instance == null) {
            instance = new PrimaryCache(SecurityFileUtils.getPathCleanEfcDbPath());

        }
        return instance;
    }
}
