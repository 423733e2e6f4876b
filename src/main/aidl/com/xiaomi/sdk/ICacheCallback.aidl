package com.xiaomi.sdk;

interface ICacheCallback {
    void onStartScan(int count);
    boolean onScanItem(String path, int count);
    void onFindCacheItem(String cacheType, String cacheDir, String packageName, boolean checked, String alert, String summary);
    void onCacheScanFinish();
}
