/*
 * Runs a privacy scan for the SMS cleaner type on its own named thread. It prepares a Looper,
 * loads background data, sets up only that cleaner type and then starts the scan. Any exception
 * ends run() silently.
 */
package com.xiaomi;

import android.os.Looper;

import com.xiaomi.privacy.cleaner.mode.AbstractCleaner;
import com.xiaomi.privacy.cleaner.mode.PrivacyCleanerManager;

class SmsCleanThread extends Thread {

     SmsCleanThread(CleanService.KSCleanerImp kSCleanerImp, String str, PrivacyCleanerManager privacyCleanerManager) {
         super(str);
         cleanerImpl = kSCleanerImp;
         cleaner = privacyCleanerManager;
     }

     @Override
     public void run() {
         try {
             Looper.prepare();
             this.cleaner.loadBackgroundData();
             this.cleaner.initCleaners(AbstractCleaner.CLEANER_TYPE.SMS_CLEANER);
             this.cleaner.startScan();
         } catch (Exception e) {
         }
     }

    final CleanService.KSCleanerImp cleanerImpl;
    final PrivacyCleanerManager cleaner;
 }
