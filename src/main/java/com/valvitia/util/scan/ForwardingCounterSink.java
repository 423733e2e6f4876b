/*
 * Splits ScanMonitor events between two optional targets: percentage steps go to a
 * ScanProgressListener and per-item reports to a ScanEventSink, each checked for null on its own.
 */
package com.valvitia.util.scan;

import com.valvitia.util.ScanEventSink;
import com.valvitia.util.ScanMonitor;
import com.valvitia.util.ScanProgressListener;

final class ForwardingCounterSink implements ScanMonitor {

    /**
     * Receives onStep values; when null, steps are dropped.
     */
    final ScanProgressListener pathSink;

    /**
     * Receives onItem reports; when null, they are dropped.
     */
    final ScanEventSink delegate;

    ForwardingCounterSink(ScanProgressListener pathSink, ScanEventSink delegate) {
        this.pathSink = pathSink;
        this.delegate = delegate;
    }

    @Override
    public void onStep(int stepPercent) {
        if (pathSink != null) {
            pathSink.onPercent(stepPercent);
        }
    }

    @Override
    public void onItem(String path, long size, long elapsed) {
        if (delegate != null) {
            // elapsed is narrowed to int, keeping its low 32 bits, and the other count slots get
            // 0.
            delegate.onFileScanned(path, size, 0, (int) elapsed, 0);
        }
    }
}
