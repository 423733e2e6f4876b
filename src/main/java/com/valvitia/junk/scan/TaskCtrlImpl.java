/*
 * Status has four states under one lock: notifyStart moves idle to running, notifyStop moves idle
 * or running to stopped, and notifyFinish moves any state but stopped to finished. Once stopped or
 * finished the status never changes again. Observers sit in slots whose indices serve as handles,
 * and they are called on the notifying thread from a snapshot taken under the lock, so they run
 * outside it.
 */
package com.valvitia.junk.scan;

import java.util.ArrayList;
import java.util.List;

/**
 * The ScanController a scan runs under (after com.xiaomi.cache.TaskControlImpl): notifyStop asks
 * the running scan to stop, which it sees through checkStop; observers hear of the stop and finish.
 */
public class TaskCtrlImpl implements ScanController {
    private final Object lock = new Object();
    /**
     * Removed observers leave null slots, so the indices handed out by addObserver stay valid for
     * the others.
     */
    private final List<ScanTaskListener> observers = new ArrayList<>();
    private int status = STATUS_IDLE;

    /** Marks the scan running; called by the task when it starts. */
    public void notifyStart() {
        synchronized (lock) {
            // Only idle moves to running; a stop that came first is kept, so an early stop still
            // halts a scan that starts later.
            if (status == STATUS_IDLE) {
                status = STATUS_RUNNING;
            }
        }
        // Observers hear onStart on every call, even when the status did not change.
        for (ScanTaskListener l : snapshot()) {
            l.onStart();
        }
    }

    /** Asks the scan to stop; a finished scan stays finished. */
    public void notifyStop() {
        synchronized (lock) {
            // Repeat stops and stops after finishing return without notifying anyone.
            if (status == STATUS_FINISHED || status == STATUS_STOPPED) {
                return;
            }
            status = STATUS_STOPPED;
        }
        for (ScanTaskListener l : snapshot()) {
            l.onCancelled();
        }
    }

    /** Marks the scan finished unless it was stopped. */
    public void notifyFinish() {
        synchronized (lock) {
            if (status == STATUS_STOPPED || status == STATUS_FINISHED) {
                return;
            }
            status = STATUS_FINISHED;
        }
        for (ScanTaskListener l : snapshot()) {
            l.onFinished();
        }
    }

    @Override
    public boolean checkStop() {
        synchronized (lock) {
            // Only the stopped state answers true; idle, running and finished all let the scan go
            // on.
            return status == STATUS_STOPPED;
        }
    }

    @Override
    public int getStatus() {
        synchronized (lock) {
            return status;
        }
    }

    /** Returns the slot to pass to removeObserver, or -1 for null. */
    @Override
    public int addObserver(ScanTaskListener listener) {
        if (listener == null) {
            return -1;
        }
        synchronized (lock) {
            // Reuses the first empty slot. Example: adding A gives 0, adding B gives 1, removing 0
            // and then adding C gives 0 again. The same listener added twice holds two slots and
            // is called twice.
            int i = observers.indexOf(null);
            if (i >= 0) {
                observers.set(i, listener);
                return i;
            }
            observers.add(listener);
            return observers.size() - 1;
        }
    }

    @Override
    public void removeObserver(int index) {
        synchronized (lock) {
            // Out-of-range indices and empty slots are ignored, and the list never shrinks.
            if (index >= 0 && index < observers.size()) {
                observers.set(index, null);
            }
        }
    }

    private List<ScanTaskListener> snapshot() {
        // Taken under the lock and iterated outside it, so a listener that calls back into this
        // object cannot deadlock or cause a ConcurrentModificationException.
        List<ScanTaskListener> list = new ArrayList<>();
        synchronized (lock) {
            for (ScanTaskListener l : observers) {
                if (l != null) {
                    list.add(l);
                }
            }
        }
        return list;
    }
}
