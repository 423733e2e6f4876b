package com.xiaomi.sdk;

interface ISystemCacheCallback {
    void onStartScan(int count);
    boolean onScanItem(String path, int count);
    void onFindCacheItem(String packageName, String name, long size);
    void onCacheScanFinish();
}
