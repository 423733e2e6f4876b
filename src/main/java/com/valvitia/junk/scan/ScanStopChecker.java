/*
 * Adapts a ScanController to CleanupConstants.CancelCheck: isCancelled reports whatever the
 * controller's checkStop returns, so cloud queries can stop along with the scan.
 */
package com.valvitia.junk.scan;

import com.valvitia.mecloud.CleanupConstants;

class ScanStopChecker implements CleanupConstants.CancelCheck {
    final SdcardRubbishScanTask.CloudQueryBatch batch;
    final ScanController checker;

    ScanStopChecker(SdcardRubbishScanTask.CloudQueryBatch batch, ScanController checker) {
        this.batch = batch;
        this.checker = checker;
    }

    @Override
    public boolean isCancelled() {
        return this.checker.checkStop();
    }
}
