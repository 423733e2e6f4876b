package com.xiaomi.sdk;

// One callback for every privacy kind; the first argument of each item is the cleaner type.
interface IPrivacyDataCallback {
    void onStartScan(int count);
    void onFindBrowserPrivacyItem(int cleanerType, String title, String summary, boolean checked, String url);
    void onFindHistoryPrivacyItem(int cleanerType, String label, String path, int level, String appName, String description);
    void onFindAppPrivacyItem(int cleanerType, String label, String packageName, boolean checked, String title);
    void onFindSMSPrimePrivacyData(int cleanerType, String label, int count);
    void onFindSMSPrivacyItem(int cleanerType, String address, String contactName, String body, String date, int messageId, int threadId);
    void onFindCallPrimePrivacyData(int cleanerType, String label, int count);
    void onFindCallPrivacyItem(int cleanerType, String number, String name, String area, String date, int callType);
    void onPrivacyDataScanFinish();
}
