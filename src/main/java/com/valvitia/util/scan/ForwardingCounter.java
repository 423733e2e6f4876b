/*
 * Turns ScanMonitor step and item events into ScanEventSink calls; step values go to onError and
 * item reports to onFileScanned.
 */
package com.valvitia.util.scan;

import com.valvitia.util.ScanEventSink;
import com.valvitia.util.ScanMonitor;

final class ForwardingCounter implements ScanMonitor {
    final ScanEventSink delegate;

    ForwardingCounter(ScanEventSink delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onStep(int stepPercent) {
        // As in onItem, steps are dropped when there is no sink.
        if (delegate != null) {
            delegate.onError(stepPercent);
        }
    }

    @Override
    public void onItem(String path, long size, long elapsed) {
        if (delegate != null) {
            // elapsed is cast to int, so 4294967297 arrives as 1; the two remaining numeric slots
            // are always 0.
            delegate.onFileScanned(path, size, 0, (int) elapsed, 0);
        }
    }
}
