/*
 * Passes each ScanCallback event to the matching ScanEventSink method with arguments unchanged:
 * item scans, sizes, path starts, moves, renames, skips and checks map one to one.
 */
package com.valvitia.util.scan;

import com.valvitia.util.ScanCallback;
import com.valvitia.util.ScanEventSink;

final class ForwardingDetailVisitor implements ScanCallback {

    final ScanEventSink delegate;

    ForwardingDetailVisitor(ScanEventSink delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean shouldSkip(String path, long dump) {
        // Only this method handles a null delegate, answering true; the forwarding methods below
        // call the sink directly and throw NullPointerException without one.
        return delegate != null ? delegate.shouldIgnore(path, dump) : true;
    }

    @Override
    public void onItemScanned(String path, long id, int totalEntries, int scannedEntries, int totalSize) {
        delegate.onFileScanned(path, id, totalEntries, scannedEntries, totalSize);
    }

    @Override
    public void onItemFound(String path, String items, long progress) {
        delegate.onItemSized(path, items, progress);
    }

    @Override
    public void onPathChanged(String path) {
        delegate.onStart(path);
    }

    @Override
    public void onPathMoved(String path, String oldPath) {
        // A path move goes to onRename.
        delegate.onRename(path, oldPath);
    }

    @Override
    public void onFileRenamed(String path, String oldName) {
        // A file rename goes to onPairProcessed, not to onRename.
        delegate.onPairProcessed(path, oldName);
    }

    @Override
    public void onPathSkipped(String path) {
        delegate.onIgnored(path);
    }

    @Override
    public void onItemChecked(String path, boolean isDirectory, boolean hasChildren, int childCount) {
        delegate.onCheck(path, isDirectory, hasChildren, childCount);
    }
}
