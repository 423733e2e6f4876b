/*
 * Gives every ScanListener callback an empty body, so a subclass overrides only the callbacks it
 * uses. It keeps no state of its own.
 */
package scan;

import app.clean.model.ScanItem;

/** A ScanListener that ignores everything; subclasses take what they need. */
public class ScanObserver implements ScanListener {
    @Override
    public void onScanStarted() {
    }

    @Override
    public void onScanFinished() {
    }

    @Override
    public void onScanCanceled() {
    }

    @Override
    public void onScan(int type, String path) {
    }

    @Override
    public void onTypeScanStarted(int type) {
    }

    @Override
    public void onTypeScanFinished(int type) {
    }

    @Override
    public void onTargetScan(int type, String path, ScanItem item) {
    }

    @Override
    public void onFileScanned(int type, String path, long size, int count, boolean isSelect) {
    }
}
