/*
 * Implements FileSizeUtils.ForwardingListener over an optional ScanEventSink, sending the per-name
 * question to shouldIgnore and each file report to onFileScanned; entering a path is ignored.
 */
package com.valvitia.util.scan;

import com.valvitia.util.ScanEventSink;

final class ForwardingListener implements FileSizeUtils.ForwardingListener {
    final ScanEventSink delegate;

    ForwardingListener(ScanEventSink delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onEnterPath(String path) {
    }

    @Override
    public boolean shouldProcess(String name, long flags) {
        // Without a sink, every name is let through.
        if (delegate == null) {
            return true;
        }
        return delegate.shouldIgnore(name, flags);
    }

    @Override
    public void onFile(String path, long progress, long fileCount) {
        if (delegate != null) {
            // fileCount is narrowed to int, so only its low 32 bits survive; totalEntries and
            // totalSize are sent as 0.
            delegate.onFileScanned(path, progress, 0, (int) fileCount, 0);
        }
    }
}
