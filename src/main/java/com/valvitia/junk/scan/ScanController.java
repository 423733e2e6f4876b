/*
 * Lets scan tasks share a status (idle, running, finished, stopped), poll for stop requests, and
 * register listeners under an int handle that removeObserver takes back.
 */
package com.valvitia.junk.scan;

public interface ScanController {
    public static final int STATUS_FINISHED = 2;
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_STOPPED = 3;

    public int addObserver(ScanTaskListener scanTaskListener);

    public boolean checkStop();

    public int getStatus();

    public void removeObserver(int i);
}
