/*
 * Entries are reported either by a string number or by an int id, each with a count.
 */
package com.xiaomi.callback;

/**
 * Progress of a delete run: the planned total first, one result per deleted entry, then the end.
 */
public interface Callback {
    void onStart(int total);

    void onResult(String number, int count);

    void onResult(int id, int count);

    void onFinish();
}
