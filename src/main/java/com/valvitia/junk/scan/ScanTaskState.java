/*
 * Exposes a scan task's progress callback, state code, lifecycle flags and file count.
 */
package com.valvitia.junk.scan;

import com.valvitia.mecloud.CloudTimeController;

public interface ScanTaskState {
    CloudTimeController getProgressCallback();

    int getState();

    boolean isCancelled();

    boolean isFinished();

    boolean isPaused();

    boolean isRunning();

    int getFileCount();
}
