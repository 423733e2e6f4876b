package com.xiaomi.sdk;

interface IBrowserPrivacyCallback {
    void onFindPrivacyDataItem(int cleanerType, String title, String summary, boolean checked, String url);
    void onPrivacyDataScanFinish();
}
