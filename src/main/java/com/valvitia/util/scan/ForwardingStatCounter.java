/*
 * Turns ScanMonitor step and item events into ScanEventSink calls, with steps sent to onError.
 */
package com.valvitia.util.scan;

import com.valvitia.util.ScanEventSink;
import com.valvitia.util.ScanMonitor;

final class ForwardingStatCounter implements ScanMonitor {
    final ScanEventSink delegate;

    ForwardingStatCounter(ScanEventSink delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onStep(int stepPercent) {
        // Unlike onItem, this dereferences delegate directly, so a null sink throws
        // NullPointerException here.
        delegate.onError(stepPercent);
    }

    @Override
    public void onItem(String path, long size, long elapsed) {
        if (delegate != null) {
            // elapsed keeps only its low 32 bits after the cast.
            delegate.onFileScanned(path, size, 0, (int) elapsed, 0);
        }
    }
}
