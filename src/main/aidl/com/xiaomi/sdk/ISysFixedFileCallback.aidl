package com.xiaomi.sdk;

interface ISysFixedFileCallback {
    void onStartScan(int count);
    boolean onScanItem(String path, int count);
    void onFindSysFixedFileItem(String path, String name, long size);
    void onSysFixedFileScanFinish();
}
