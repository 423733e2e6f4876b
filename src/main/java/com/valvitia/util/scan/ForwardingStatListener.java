/*
 * Adapts FileSizeUtils.ForwardingListener to an optional ScanEventSink, routing the per-name
 * decision to shouldIgnore and file reports to onFileScanned, with path entry left empty.
 */
package com.valvitia.util.scan;

import com.valvitia.util.ScanEventSink;

final class ForwardingStatListener implements FileSizeUtils.ForwardingListener {
    final ScanEventSink delegate;

    ForwardingStatListener(ScanEventSink delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onEnterPath(String path) {
    }

    @Override
    public boolean shouldProcess(String name, long flags) {
        // When no sink is set, the answer is true for every name.
        if (delegate == null) {
            return true;
        }
        return delegate.shouldIgnore(name, flags);
    }

    @Override
    public void onFile(String path, long progress, long fileCount) {
        if (delegate != null) {
            // fileCount is cast to int, so 4294967297 arrives as 1; totalEntries and totalSize are
            // always 0.
            delegate.onFileScanned(path, progress, 0, (int) fileCount, 0);
        }
    }
}
