package com.xiaomi.sdk;

interface IResidualCallback {
    void onStartScan(int count);
    boolean onScanItem(String path, int count);
    void onFindResidualItem(String path, String name, boolean cleanable, String fingerPrint);
    void onResidualScanFinish();
}
