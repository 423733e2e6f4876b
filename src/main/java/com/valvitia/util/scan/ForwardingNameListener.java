/*
 * Forwards FileSizeUtils.ForwardingListener events to an optional ScanEventSink: names are checked
 * through shouldIgnore, file reports go to onFileScanned, and path entry is a no-op.
 */
package com.valvitia.util.scan;

import com.valvitia.util.ScanEventSink;

final class ForwardingNameListener implements FileSizeUtils.ForwardingListener {
    final ScanEventSink delegate;

    ForwardingNameListener(ScanEventSink delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onEnterPath(String path) {
    }

    @Override
    public boolean shouldProcess(String name, long flags) {
        // A null sink means every name is processed.
        if (delegate == null) {
            return true;
        }
        return delegate.shouldIgnore(name, flags);
    }

    @Override
    public void onFile(String path, long progress, long fileCount) {
        if (delegate != null) {
            // The (int) cast drops the high bits of fileCount (4294967297 becomes 1); the unused
            // count slots are sent as 0.
            delegate.onFileScanned(path, progress, 0, (int) fileCount, 0);
        }
    }
}
