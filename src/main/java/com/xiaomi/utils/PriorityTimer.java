/*
 * Keeps at most one pending run: start cancels the previous Timer before creating a new daemon
 * one.
 */
package com.xiaomi.utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A one-shot timeout on its own named timer thread: start(ms) runs the task once the time is up,
 * unless cancel() came first; isTimeout() tells whether it has fired.
 */
public class PriorityTimer {
    private final Runnable task;
    private final String name;
    private Timer timer;
    private volatile boolean timeout;

    public PriorityTimer(Runnable task, String name) {
        this.task = task;
        this.name = name;
    }

    public synchronized void start(long delayMillis) {
        cancel();
        // Reset so that isTimeout reports only on the current start.
        timeout = false;
        timer = new Timer(name, true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timeout = true;
                // Drops the spent timer, ending its thread; the field is cleared under the lock.
                cancel();
                task.run();
            }
        }, Math.max(0, delayMillis));
    }

    public synchronized void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public boolean isTimeout() {
        return timeout;
    }
}
