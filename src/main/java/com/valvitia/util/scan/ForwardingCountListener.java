/*
 * Implements FileSizeUtils.ForwardingListener over an optional ScanEventSink: the per-name
 * question goes to shouldIgnore and each file report to onFileScanned, while entering a path does
 * nothing.
 */
package com.valvitia.util.scan;

import com.valvitia.util.ScanEventSink;

final class ForwardingCountListener implements FileSizeUtils.ForwardingListener {
    final ScanEventSink delegate;

    ForwardingCountListener(ScanEventSink delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onEnterPath(String path) {
    }

    @Override
    public boolean shouldProcess(String name, long flags) {
        // With no sink, every name is processed.
        if (delegate == null) {
            return true;
        }
        return delegate.shouldIgnore(name, flags);
    }

    @Override
    public void onFile(String path, long dumper, long dump) {
        if (delegate != null) {
            // dump is cast to int, keeping its low 32 bits (4294967297 arrives as 1), and the
            // other count slots are fixed at 0.
            delegate.onFileScanned(path, dumper, 0, (int) dump, 0);
        }
    }
}
