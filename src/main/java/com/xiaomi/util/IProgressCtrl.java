/*
 * Single-method poll interface; each implementation decides when a running scan should stop.
 */
package com.xiaomi.util;

/** Polled by long scans: isStop() true asks the scan to stop early. */
public interface IProgressCtrl {
    boolean isStop();
}
