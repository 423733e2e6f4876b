package com.xiaomi.sdk;

interface IHistoryPrivacyCallback {
    void onFindPrivacyItem(int cleanerType, String label, String path, int level, String appName, String description);
    void onPrivacyDataScanFinish();
}
