/*
 * Receives the events of a clean operation: its start, its progress amount, success or failure,
 * and its finish.
 */
package com.xiaomi.cache;

public interface CleanCallback {
    void onStart();

    void onProgress(long progress);

    void onSuccess();

    void onFailure();

    void onFinish();
}
