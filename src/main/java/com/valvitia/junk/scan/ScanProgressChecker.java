/*
 * Adapts a ScanController to the IProgressCtrl stop check, so stop requests reach
 * progress-controlled work.
 */
package com.valvitia.junk.scan;

import com.xiaomi.util.IProgressCtrl;

class ScanProgressChecker implements IProgressCtrl {
    private ScanController mChecker;
    final ScanController controller;
    final SdcardRubbishScanTask task;

    ScanProgressChecker(SdcardRubbishScanTask task, ScanController scanController) {
        this.task = task;
        this.controller = scanController;
        this.mChecker = scanController;
    }

    @Override
    public boolean isStop() {
        // With no controller the work never reports a stop.
        if (this.mChecker != null) {
            return this.mChecker.checkStop();
        }
        return false;
    }
}
