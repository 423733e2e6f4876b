/*
 * Contract for a task's shared run state: four state codes, indexed listeners and stop queries.
 */
package com.xiaomi.cache;

public interface TaskControl {
    int STATE_NONE = 0;
    int STATE_STOPPED = 1;
    int STATE_FINISHED = 2;
    int STATE_WAITING = 3;

    int addListener(CleanCallback callback);

    void removeListener(int index);

    boolean isStopped();

    int getState();
}
