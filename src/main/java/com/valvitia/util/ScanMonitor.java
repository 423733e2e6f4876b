/*
 * Listener for scan steps, given as int flags, and for each item's path and sizes.
 */
package com.valvitia.util;

public interface ScanMonitor {

    void onStep(int flags);

    void onItem(String path, long size, long len);
}
