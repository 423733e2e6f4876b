/*
 * Forwards three ScanCallback events to a ScanEventSink (the skip question, item-scan reports and
 * found-item sizes) and ignores path, rename, skip and check events.
 */
package com.valvitia.util.scan;

import com.valvitia.util.ScanCallback;
import com.valvitia.util.ScanEventSink;

final class ForwardingTreeVisitor implements ScanCallback {

    final ScanEventSink delegate;

    ForwardingTreeVisitor(ScanEventSink delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean shouldSkip(String path, long dump) {
        // Returns true with no sink, but onItemScanned and onItemFound call the sink directly and
        // throw NullPointerException without one.
        return delegate != null ? delegate.shouldIgnore(path, dump) : true;
    }

    @Override
    public void onItemScanned(String path, long id, int totalEntries, int scannedEntries, int totalSize) {
        delegate.onFileScanned(path, id, totalEntries, scannedEntries, totalSize);
    }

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
        // Path, items and progress go to onItemSized unchanged.
        delegate.onItemSized(path, items, progress);
    }

    @Override
    public void onPathSkipped(String path) {
    }

    @Override
    public void onItemChecked(String path, boolean isDirectory, boolean hasChildren, int childCount) {
    }
}
