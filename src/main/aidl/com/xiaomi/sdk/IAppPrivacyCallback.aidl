package com.xiaomi.sdk;

interface IAppPrivacyCallback {
    void onFindPrivacyDataItem(int cleanerType, String label, String packageName, boolean checked, String title);
    void onPrivacyDataScanFinish();
}
