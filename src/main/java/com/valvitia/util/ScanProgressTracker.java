/*
 * Meters progress messages of one message type to an IScanTaskCallback. reset sets a pending
 * budget, setStepByCount splits it into equal steps, reportStep sends one step per call while
 * budget remains, and flush sends whatever is left and zeroes it. The calls are meant to go in
 * that order.
 */
package com.valvitia.util;

import com.valvitia.junk.scan.IScanTaskCallback;

public class ScanProgressTracker {

    private IScanTaskCallback callback;


    private final int messageType;
    private int progress = 0;
    private int pending = 0;
    private int step = 1;




    public ScanProgressTracker(IScanTaskCallback callback, int messageType) {
        this.callback = callback;
        this.messageType = messageType;
    }

    public void reset(int total, int max, boolean limit) {
        // progress holds the total and is sent with every message. pending becomes the smaller of
        // total and max, so reset(100, 40, ...) gives 40.
        progress = total;
        if (total >= max) {
            pending = max;
        } else {
            pending = total;
        }
    }

    public void reportStep() {
        synchronized (this) {
            if (pending > 0) {
                // pending can fall below zero when step does not divide it evenly, and that stops
                // any further steps.
                pending -= step;
                if (callback != null) callback.callbackMessage(messageType, step, progress, null);
            }
        }
    }

    public void flush() {
        synchronized (this){
            if (pending > 0){
                if (callback != null) callback.callbackMessage(messageType, pending, progress, null);

            }
            pending = 0;
        }
    }

    public void setStepByCount(int count) {
        synchronized (this) {
            if (count != 0) {
                // Integer division: pending 40 and count 8 give steps of 5, and count 0 makes the
                // whole budget a single step.
                step = pending / count;
            } else {
                step = pending;
            }
        }
    }

}
