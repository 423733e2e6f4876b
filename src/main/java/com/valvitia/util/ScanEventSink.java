/*
 * Receives scan start, error codes, per-file progress, renames, sizes, checks and ignored paths,
 * and decides through shouldIgnore whether a path is ignored.
 */
package com.valvitia.util;

public interface ScanEventSink {

    void onStart(String root);

    void onError(int code);

    void onFileScanned(String path, long size, int progress, int total, int phase);

    void onRename(String oldPath, String newPath);

    void onItemSized(String path, String relPath, long size);

    void onCheck(String path, boolean next, boolean uncertain, int phase);

    boolean shouldIgnore(String path, long size);

    void onIgnored(String path);

    void onPairProcessed(String path, String relPath);
}
