/*
 * Reacts to a scan task's events only on cancellation, waking every thread waiting on the shared
 * lock and then stopping the executor; start, error, finish and progress do nothing.
 */
package com.valvitia.junk.scan;

import java.util.concurrent.ExecutorService;

class ScanTaskShutdown implements ScanTaskListener {
    final ApkScanTask.ScanTaskResources resources;

    ScanTaskShutdown(ApkScanTask.ScanTaskResources resources) {
        this.resources = resources;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onError() {
    }

    @Override
    public void onCancelled() {
        this.resources.state.isCancelled();
        synchronized (this.resources.lock) {
            this.resources.lock.notifyAll();
        }
        ExecutorService executor = this.resources.executor;
        if (executor != null) {
            synchronized (executor) {
                // shutdownNow interrupts running scan threads and drops tasks still queued.
                this.resources.executor.shutdownNow();
            }
        }
    }

    @Override
    public void onFinished() {
    }

    @Override
    public void onProgress(long j) {
    }
}
