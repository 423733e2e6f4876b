package com.xiaomi.sdk;

interface ISMSPrivacyCallback {
    void onFindPrimePrivacyData(int cleanerType, String label, int count);
    void onFindPrivacyItem(int cleanerType, String address, String contactName, String body, String date, int messageId, int threadId);
    void onPrivacyDataScanFinish();
}
