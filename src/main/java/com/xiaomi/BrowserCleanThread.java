package com.xiaomi;

import android.os.Looper;

import com.xiaomi.privacy.cleaner.mode.AbstractCleaner;
import com.xiaomi.privacy.cleaner.mode.PrivacyCleanerManager;

/**
 * Runs a browser scan on its own named thread.
 */
class BrowserCleanThread extends Thread {

     BrowserCleanThread(CleanService.KSCleanerImp kSCleanerImp, String str, PrivacyCleanerManager privacyCleanerManager) {
         super(str);
         cleanerImpl = kSCleanerImp;
         cleaner = privacyCleanerManager;
     }

     @Override
     public void run() {
         try {
             // A Looper is prepared because the cleaner may create handlers on this thread; it is
             // never looped.
             Looper.prepare();
             this.cleaner.loadBackgroundData();
             this.cleaner.initCleaners(AbstractCleaner.CLEANER_TYPE.BROWSER_CLEANER);
             this.cleaner.startScan();
         } catch (Exception e) {
         }
     }

    final CleanService.KSCleanerImp cleanerImpl;
    final PrivacyCleanerManager cleaner;
 }
