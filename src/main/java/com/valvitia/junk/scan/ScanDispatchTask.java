/*
 * Runs the task's scanPaths for one path as a Runnable, passing the stored file types, callback
 * and list.
 */
package com.valvitia.junk.scan;

import com.valvitia.util.IPathScanCallback;

import java.util.List;

class ScanDispatchTask implements Runnable {
    final ApkScanTask task;
    final IPathScanCallback callback;
    final List files;
    final int fileTypes;
    final String path;

    ScanDispatchTask(ApkScanTask task, String path, int fileTypes, IPathScanCallback callback, List files) {
        this.task = task;
        this.path = path;
        this.fileTypes = fileTypes;
        this.callback = callback;
        this.files = files;
    }

    @Override
    public void run() {
        // Last flag: several scan roots and a path other than ownPackage, ignoring case.
        this.task.scanPaths(this.path, this.fileTypes, this.callback, this.files, this.task.scanRoots.size() > 1 && !this.path.equalsIgnoreCase(this.task.ownPackage));
    }
}
