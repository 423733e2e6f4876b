package com.xiaomi.sdk;

interface ICallPrivacyCallback {
    void onFindPrimePrivacyData(int cleanerType, String label, int count);
    void onFindPrivacyItem(int cleanerType, String number, String name, String area, String date, int callType);
    void onPrivacyDataScanFinish();
}
