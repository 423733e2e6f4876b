/*
 * Turns ScanMonitor events into ScanEventSink calls: step values go to onError and item reports to
 * onFileScanned, and both are dropped when no sink was given.
 */
package com.valvitia.util.scan;

import com.valvitia.util.ScanEventSink;
import com.valvitia.util.ScanMonitor;

final class ForwardingProgressSink implements ScanMonitor {

    final ScanEventSink delegate;

    ForwardingProgressSink(ScanEventSink delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onStep(int stepPercent) {
        if (delegate != null) {
            delegate.onError(stepPercent);
        }
    }

    @Override
    public void onItem(String path, long size, long elapsed) {
        if (delegate != null) {
            // elapsed is cast to int, keeping its low 32 bits; the other numeric slots are 0.
            delegate.onFileScanned(path, size, 0, (int) elapsed, 0);
        }
    }
}
