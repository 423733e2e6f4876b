/*
 * ApkScanTask.scanPaths passes kind 4 for an APK or 1 otherwise, with the last four numbers always
 * 0.
 */
package com.valvitia.util;

/**
 * Called by a path scan for each file it reports: path, size, the file kind, and four numbers
 * the scan passes through.
 */
public interface IPathScanCallback {
    void onFile(String path, long size, int fileType, long parentId, long misc, long reserved, long finalReserved);
}
