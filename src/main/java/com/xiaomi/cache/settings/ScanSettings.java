/*
 * Eager singleton exposing one switch, cacheDisabled, for the residual scan to read.
 */
package com.xiaomi.cache.settings;

/**
 * Switches of the residual scan. The local residual rule cache (clearpath5_softdetail.db) has no
 * reader in this build: the residual rules are read through the clean-cloud query
 * (CleanCloudFactory), so the cache stays disabled and the scan takes that path.
 */
public class ScanSettings {
    private static final ScanSettings INSTANCE = new ScanSettings();

    /**
     * Nothing in this class assigns it again, so isCacheDisabled always returns true; volatile
     * makes every read see the latest write.
     */
    private volatile boolean cacheDisabled = true;

    public static ScanSettings getInstance() {
        return INSTANCE;
    }

    public boolean isCacheDisabled() {
        return cacheDisabled;
    }
}
