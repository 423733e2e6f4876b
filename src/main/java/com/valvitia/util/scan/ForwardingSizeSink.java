/*
 * Splits ScanMonitor events between a ScanProgressListener for percentage steps and an optional
 * ScanEventSink for per-item reports.
 */
package com.valvitia.util.scan;

import com.valvitia.util.ScanMonitor;
import com.valvitia.util.ScanProgressListener;
import com.valvitia.util.ScanEventSink;

final class ForwardingSizeSink implements ScanMonitor {

    /**
     * Must be non-null before onStep is called, as it is dereferenced there without a check.
     */
    final ScanProgressListener pathSink;

    /**
     * May be null, in which case item reports are dropped.
     */
    final ScanEventSink delegate;

    ForwardingSizeSink(ScanProgressListener pathSink, ScanEventSink delegate) {
        this.pathSink = pathSink;
        this.delegate = delegate;
    }

    @Override
    public void onStep(int stepPercent) {
        pathSink.onPercent(stepPercent);
    }

    @Override
    public void onItem(String path, long size, long elapsed) {
        if (delegate != null) {
            // elapsed is narrowed to int and the other count slots are sent as 0.
            delegate.onFileScanned(path, size, 0, (int) elapsed, 0);
        }
    }

}
