/*
 * Scans one APK junk item as a Callable. It posts progress message 4 with the file name, asks the
 * shared helper for a model, hands the result (possibly null) to the optional receiver, and ticks
 * the shared progress counter; call always returns null.
 */
package com.valvitia.junk.scan;

import com.valvitia.junk.bean.APKModel;
import com.valvitia.junk.bean.JunkItemInfo;

import java.util.concurrent.Callable;

class ApkScanCallable implements Callable {
    final ApkScanTask.ScanTaskResources task;
    final JunkItemInfo item;

    ApkScanCallable(ApkScanTask.ScanTaskResources scanTaskResources, JunkItemInfo junkItemInfo) {
        this.task = scanTaskResources;
        this.item = junkItemInfo;
    }

    @Override
    public Object call() {
        return runScan();
    }

    public Void runScan() {
        try {
            IScanTaskCallback iScanTaskCallback = this.task.apkScanTask.callback;
            if (iScanTaskCallback != null) {
                iScanTaskCallback.callbackMessage(4, 0, 0, this.item.getFile().getName());
            }
            APKModel scanItem = this.task.helper.scanItem(this.item);
            if (this.task.apkModelReceiver != null) {
                this.task.apkModelReceiver.putOneApkModel(this.item.getFile(), scanItem);
            }
            // Progress is counted only when every step before it completed without throwing.
            this.task.scanProgress.onItemScanned();
        } catch (Exception e) {
        }
        return null;
    }
}
