package com.xiaomi.cache.settings;

/**
 * Switches of the residual scan. With the rule cache disabled the scan reads no rule database and
 * takes its fallback path.
 */
public class ScanSettings {
    private static final ScanSettings INSTANCE = new ScanSettings();

    private volatile boolean cacheDisabled = false;

    public static ScanSettings getInstance() {
        return INSTANCE;
    }

    public boolean isCacheDisabled() {
        return cacheDisabled;
    }
}
