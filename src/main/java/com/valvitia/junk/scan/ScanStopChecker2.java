/*
 * Adapts a ScanController to IProgressCtrl by forwarding each stop check to the controller.
 */
package com.valvitia.junk.scan;

import com.xiaomi.util.IProgressCtrl;

class ScanStopChecker2 implements IProgressCtrl {
    final SdcardRubbishScanTask task;
    final ScanController controller;

    ScanStopChecker2(SdcardRubbishScanTask task, ScanController scanController) {
        this.task = task;
        this.controller = scanController;
    }

    @Override
    public boolean isStop() {
        // The controller must be non-null because this method does not check for null.
        return this.controller.checkStop();
    }
}
