package com.xiaomi.sdk;

interface IQueryInfoCallback {
    void onStartQuery(int count);
    boolean onQueryItem(String path, int index);
    void onQueryItemEnd(String path, String title);
    void onQueryFinish();
}
