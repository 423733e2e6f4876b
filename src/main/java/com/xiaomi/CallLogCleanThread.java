package com.xiaomi;

import android.os.Looper;

import com.xiaomi.privacy.cleaner.mode.AbstractCleaner;
import com.xiaomi.privacy.cleaner.mode.PrivacyCleanerManager;

/**
 * Runs a call-log scan on its own named thread.
 */
class CallLogCleanThread extends Thread {

     CallLogCleanThread(CleanService.KSCleanerImp kSCleanerImp, String str, PrivacyCleanerManager privacyCleanerManager) {
         super(str);
         cleanerImpl = kSCleanerImp;
         cleaner = privacyCleanerManager;
     }

     @Override
     public void run() {
         try {
             // Prepares a Looper for any handlers the cleaner creates; loop() is never run.
             Looper.prepare();
             this.cleaner.loadBackgroundData();
             this.cleaner.initCleaners(AbstractCleaner.CLEANER_TYPE.CALLLOG_CLEANER);
             this.cleaner.startScan();
         } catch (Exception e) {
         }
     }

    final CleanService.KSCleanerImp cleanerImpl;
    final PrivacyCleanerManager cleaner;
}
