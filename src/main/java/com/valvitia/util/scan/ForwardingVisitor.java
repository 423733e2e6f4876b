/*
 * Narrows a ScanCallback to its skip question and item-scan reports for a ScanEventSink; every
 * other callback has an empty body.
 */
package com.valvitia.util.scan;

import com.valvitia.util.ScanCallback;
import com.valvitia.util.ScanEventSink;

final class ForwardingVisitor implements ScanCallback {

    final ScanEventSink delegate;

    ForwardingVisitor(ScanEventSink delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean shouldSkip(String path, long dump) {
        // A null sink yields true here, while onItemScanned needs a non-null sink or it throws
        // NullPointerException.
        return delegate != null ? delegate.shouldIgnore(path, dump) : true;
    }

    @Override
    public void onItemScanned(String path, long id, int totalEntries, int scannedEntries, int totalSize) {
        // Every argument passes through unchanged.
        delegate.onFileScanned(path, id, totalEntries, scannedEntries, totalSize);
    }

    /**
     * Path, rename, found-item, skip and check events are dropped here and below.
     */
    @Override
    public void onPathChanged(String path) {

    }

    @Override
    public void onPathMoved(String path, String oldPath) {

    }

    @Override
    public void onFileRenamed(String path, String oldName) {

    }

    @Override
    public void onItemFound(String path, String items, long progress) {
    }

    @Override
    public void onPathSkipped(String path) {
    }

    @Override
    public void onItemChecked(String path, boolean isDirectory, boolean hasChildren, int childCount) {
    }
}
