/*
 * Callback for scan events: scanned and found items with their sizes, path changes, moves,
 * renames, skips and checks, plus a decision on whether to skip a path.
 */
package com.valvitia.util;

public interface ScanCallback {

    void onItemScanned(String path, long size, int progress, int total, int depth);

    void onItemFound(String path, String name, long size);

    void onPathChanged(String path);

    void onPathMoved(String oldPath, String newPath);

    void onFileRenamed(String oldName, String newName);

    void onPathSkipped(String path);

    void onItemChecked(String path, boolean isChecking, boolean isFile, int checkType);

    boolean shouldSkip(String path, long size);

}
