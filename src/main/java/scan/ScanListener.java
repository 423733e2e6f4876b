/*
 * The callbacks of a scan: the whole scan starting, finishing or being cancelled; each type
 * starting and finishing; each path visited; each target found; and file-size progress.
 */
package scan;

import app.clean.model.ScanItem;

/** What a scan started through ScanManager reports, on the main thread. */
public interface ScanListener {
    void onScanStarted();

    void onScanFinished();

    void onScanCanceled();

    void onScan(int type, String path);

    void onTypeScanStarted(int type);

    void onTypeScanFinished(int type);

    void onTargetScan(int type, String path, ScanItem item);

    void onFileScanned(int type, String path, long size, int count, boolean isSelect);
}
