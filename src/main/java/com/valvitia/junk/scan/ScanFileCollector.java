/*
 * Extends the media scan statistics so that, when enabled, each scanned file path is also added to
 * a merge result.
 */
package com.valvitia.junk.scan;

import com.valvitia.junk.bean.SDcardRubbishResult;
import com.valvitia.junk.util.MediaScanStats;

class ScanFileCollector extends MediaScanStats {
    final SdcardRubbishScanTask task;
    final boolean bPop;
    final SDcardRubbishResult mergeResult;

    ScanFileCollector(SdcardRubbishScanTask task, boolean bPop, SDcardRubbishResult sDcardRubbishResult) {
        super();
        this.task = task;
        this.bPop = bPop;
        this.mergeResult = sDcardRubbishResult;
    }

    @Override
    public void onFileScanned(String path, long size, int fileType, int subType, int flags) {
        // The parent statistics are updated for every file; the path is added to mergeResult only
        // when bPop is set.
        super.onFileScanned(path, size, fileType, subType, flags);
        if (this.bPop) {
            this.mergeResult.addFile(path);
        }
    }
}
