package com.xiaomi.sdk;

interface IBigFileCallback {
    void onStartScan(int count);
    boolean onScanItem(String path, int count);
    void onFindBigFileItem(String path, String name, boolean cleanable, String summary);
    void onScanFinish();
}
