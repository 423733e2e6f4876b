/*
 * Feeds scan results back into a BigFileScanTask. Each MSG_FOUND item goes to putJunkInfoBase,
 * code 1 finishes the task with status 1, and MSG_STOPPED finishes it with status 2. All other
 * codes are ignored.
 */
package com.xiaomi;

import com.valvitia.junk.bean.JunkInfoBase;
import com.valvitia.junk.scan.BigFileScanTask;
import com.valvitia.junk.scan.IScanTaskCallback;

// 把扫描回调转给 BigFileScanTask
class ScanTaskCallbackAdapter implements IScanTaskCallback {
    ScanTaskCallbackAdapter(CleanService service, BigFileScanTask scanTask) {
        cleanService = service;
        this.scanTask = scanTask;
    }

    @Override
    public void callbackMessage(int code, int arg1, int max, Object obj) {
        switch (code) {
            case 1:
                scanTask.finishScanTask(1);
                return;
            case BigFileScanTask.MSG_FOUND:
                // obj must be a JunkInfoBase for this code, or the cast throws ClassCastException.
                scanTask.putJunkInfoBase((JunkInfoBase) obj);
                return;
            case BigFileScanTask.MSG_STOPPED:
                scanTask.finishScanTask(2);
                return;
            default:
                return;
        }
    }

    final CleanService cleanService;
    final BigFileScanTask scanTask;
}
