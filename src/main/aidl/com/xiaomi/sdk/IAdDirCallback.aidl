package com.xiaomi.sdk;

interface IAdDirCallback {
    void onStartScan(int count);
    boolean onScanItem(String path, int count);
    void onFindAdDir(String label, String dir);
    void onAdDirScanFinish();
}
