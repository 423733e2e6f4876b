package com.valvitia.junk.scan;

/**
 * Callbacks for the life of a scan: start, progress, finish, cancel and error.
 */
public interface ScanTaskListener {
    void onStart();

    void onProgress(long l);

    void onFinished();

    void onCancelled();

    void onError();
}
