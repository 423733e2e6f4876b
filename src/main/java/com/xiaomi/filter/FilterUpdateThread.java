/*
 * Runs FilterManager's reload on its own thread, then clears TimeGate.updating under TimeGate.lock
 * and notifies all waiters in a finally block, so scans blocked on the gate wake even when reload
 * throws.
 */
package com.xiaomi.filter;

/**
 * Takes up the current filter list, then ends the update that TimeGate started and wakes the scans
 * waiting for it.
 */
class FilterUpdateThread extends Thread {
    FilterUpdateThread() {
        super("FilterUpdateThread");
    }

    @Override
    public void run() {
        try {
            FilterManager.getInstance().reload();
        } finally {
            synchronized (TimeGate.lock) {
                TimeGate.updating = false;
                TimeGate.lock.notifyAll();
            }
        }
    }
}
