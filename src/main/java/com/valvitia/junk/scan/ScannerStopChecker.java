/*
 * Lets progress-controlled work stop when the ExtraAndroidFileScanner's stop checker requests it.
 */
package com.valvitia.junk.scan;

import com.xiaomi.util.IProgressCtrl;

class ScannerStopChecker implements IProgressCtrl {
    final ExtraAndroidFileScanner scanner;

    ScannerStopChecker(ExtraAndroidFileScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public boolean isStop() {
        // The scanner's field is read on every call, so a checker set after construction still
        // takes effect; while it is null, isStop returns false.
        if (this.scanner.stopChecker != null) {
            return this.scanner.stopChecker.checkStop();
        }
        return false;
    }
}
