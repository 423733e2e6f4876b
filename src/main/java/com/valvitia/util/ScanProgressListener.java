/*
 * Listener for an overall percentage and for each item's done and total progress.
 */
package com.valvitia.util;

public interface ScanProgressListener {

    void onPercent(int percentage);

    void onItemProgress(String path, long done, long total);

}
