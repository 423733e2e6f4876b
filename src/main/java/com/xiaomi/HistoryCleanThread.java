package com.xiaomi;

import android.os.Looper;

import com.xiaomi.privacy.cleaner.mode.AbstractCleaner;
import com.xiaomi.privacy.cleaner.mode.PrivacyCleanerManager;

/**
 * Runs a history scan on its own named thread.
 */
class HistoryCleanThread extends Thread {

     HistoryCleanThread(CleanService.KSCleanerImp kSCleanerImp, String str, PrivacyCleanerManager privacyCleanerManager) {
         super(str);
         cleanerImpl = kSCleanerImp;
         cleaner = privacyCleanerManager;
     }

     @Override
     public void run() {
         try {
             // Prepares a Looper for handlers the cleaner may create; loop() is never called.
             Looper.prepare();
             this.cleaner.loadBackgroundData();
             this.cleaner.initCleaners(AbstractCleaner.CLEANER_TYPE.HISTORY_CLEANER);
             this.cleaner.startScan();
         } catch (Exception e) {
         }
     }

    final CleanService.KSCleanerImp cleanerImpl;
    final PrivacyCleanerManager cleaner;
 }
