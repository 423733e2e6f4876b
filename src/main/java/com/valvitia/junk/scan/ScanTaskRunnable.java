/*
 * A Runnable that writes the APK helper's accumulated cache entries back through its DAO by
 * calling flushCache.
 */
package com.valvitia.junk.scan;

class ScanTaskRunnable implements Runnable {
    final ApkScanTask task;

    ScanTaskRunnable(ApkScanTask apkScanTask) {
        this.task = apkScanTask;
    }

    @Override
    public void run() {
        this.task.resources.helper.flushCache();
    }
}
