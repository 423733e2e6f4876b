/*
 * Runs one full privacy scan off the caller's thread: prepares a Looper, then loads background
 * data, initializes every cleaner type and starts the scan, in that order. Any exception ends the
 * thread silently, so the callback may hear nothing.
 */
package com.xiaomi;

import android.os.Looper;

import com.xiaomi.privacy.cleaner.mode.AbstractCleaner;
import com.xiaomi.privacy.cleaner.mode.PrivacyCleanerManager;

class PrivacyCleanThread extends Thread {
    final PrivacyCleanerManager cleanTask;
    final CleanService.KSCleanerImp cleaner;

    PrivacyCleanThread(CleanService.KSCleanerImp owner, String threadName, PrivacyCleanerManager mCleanTask) {
        super(threadName);
        this.cleaner = owner;
        this.cleanTask = mCleanTask;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        try {
            Looper.prepare();
            this.cleanTask.loadBackgroundData();
            this.cleanTask.initCleaners(AbstractCleaner.CLEANER_TYPE.ALL);
            this.cleanTask.startScan();
        } catch (Exception e) {
        }
    }
}
