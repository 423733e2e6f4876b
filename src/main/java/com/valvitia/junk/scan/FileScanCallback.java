/*
 * Routes each file reported by a path scan by its type code: type 1 files go to the task's path
 * result and type 2 files to its APK result, with count and size added up, while type 4 files are
 * counted, announced with their parent directory and handed to the task's scanner with the
 * QueryTypeWrapper that filterFile filled.
 */
package com.valvitia.junk.scan;

import com.valvitia.junk.bean.QueryTypeWrapper;
import com.valvitia.util.IPathScanCallback;

import java.io.File;

class FileScanCallback implements IPathScanCallback {
    final ApkScanTask task;

    FileScanCallback(ApkScanTask task) {
        this.task = task;
    }

    @Override
    public void onFile(String strFilePath, long size, int nFileType, long parentId, long miscParam, long reserved, long finalReserved) {
        QueryTypeWrapper queryTypeWrapper = new QueryTypeWrapper();
        // Filtered files are skipped, except type 4 which still goes to the scanner
        if (this.task.filterFile(nFileType, strFilePath, queryTypeWrapper) && nFileType != 4) {
            return;
        }
        if (nFileType == 1) {
            // Each result is locked while its path list, count and size change together, so
            // concurrent callbacks cannot lose updates or leave the three out of step.
            synchronized (this.task.pathResult) {
                this.task.pathResult.addPathList(strFilePath);
                this.task.pathResult.setFilesCount(this.task.pathResult.getFilesCount() + 1);
                this.task.pathResult.setSize(this.task.pathResult.getSize() + size);
            }
        } else if (nFileType == 2) {
            synchronized (this.task.apkResult) {
                this.task.apkResult.addPathList(strFilePath);
                this.task.apkResult.setFilesCount(this.task.apkResult.getFilesCount() + 1);
                this.task.apkResult.setSize(this.task.apkResult.getSize() + size);
            }
        } else if (4 == nFileType) {
            this.task.scannedFiles.incrementAndGet();
            File file = new File(strFilePath);
            IScanTaskCallback callback = this.task.callback;
            if (callback != null) {
                callback.callbackMessage(4, 0, 0, file.getParent());
            }
            this.task.scanner.scanFile(file, queryTypeWrapper);
        }
    }
}
