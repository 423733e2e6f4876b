/*
 * Queues ScanTask items and manages one worker thread, with a shared TaskControlImpl as the
 * channel for stop, pause and timeout requests. Tasks must be queued before start(), because both
 * enqueue methods refuse once a worker exists. start() resets the control, creates the worker,
 * reports the state change and then launches it, all under the object lock that also guards the
 * worker field.
 */
package com.xiaomi.cache;

import android.os.SystemClock;

import java.util.LinkedList;
import java.util.Queue;

public class TaskRunner {
    public static final int STATE_ERROR = 2;
    public static final int STATE_FINISHED = 1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_STOPPED = 0;
    /**
     * Shared with the worker: start() resets it, while stop, pause and setTimeout forward to it.
     */
    protected TaskControlImpl taskControl = new TaskControlImpl();
    protected TaskListener listener;
    /**
     * Raw LinkedList of QueuedTask that keeps insertion order; the priority is only stored on each
     * item.
     */
    protected Queue queue = new LinkedList<>();
    protected int state;
    protected Thread worker;
    /**
     * Set to true by each successful enqueue and read through the synchronized hasPending().
     */
    private boolean hasPending;
    public boolean isRunning() {
        return this.state == 1;
    }
    public int getState() {
        return this.state;
    }
    /**
     * Returns false if a worker already exists, so a second call does nothing.
     */
    public boolean start() {
        synchronized (this) {
            if (this.worker != null) {
                return false;
            }
            this.taskControl.reset();
            this.worker = new TaskRunnerThread(this);

            // The listener is notified on the caller's thread, with the lock held, before state
            // becomes 1, so it receives the previous state as oldState.
            TaskListener l = this.listener;
            if (l != null) {
                l.onStateChanged(this.state, 1);
            }

            this.state = 1;
            this.worker.start();
            return true;
        }
    }
    public void setListener(TaskListener handler) {
        this.listener = handler;
    }
    /**
     * Does nothing without a worker; otherwise forwards the timeout to the task control.
     */
    public void setTimeout(long timeout) {
        synchronized (this) {
            if (this.worker == null) {
                return;
            }
            this.taskControl.waitFor(timeout);
            return;
        }
    }
    /**
     * Blocks for up to timeout ms for the worker to end: -1 for a negative timeout, -2 with no
     * worker, -3 if interrupted, 1 when the measured wait reached the timeout, 0 otherwise.
     */
    public int waitFor(long timeout) {
        Thread workerRef;
        if (timeout < 0) {
            return -1;
        } else {
	        // Only the read of the worker is locked, so join() runs without the lock and stop() or
	        // pause() can still take it.
	        synchronized (this) {
	        	workerRef = this.worker;
	        	if (workerRef == null) {
	        		return -2;
	        	}
	        }
	        
            long start;
            long end;
            try {
                start = SystemClock.uptimeMillis();
                // Thread.join(0) waits without limit, so a timeout of 0 blocks until the worker
                // ends and then returns 0.
                workerRef.join(timeout);
                end = SystemClock.uptimeMillis();
            } catch (InterruptedException e) {
                e.printStackTrace();
                return - 3;
            }
            
            // Example: a timeout of 500 with a join lasting 500 ms gives 500-500=0, so 1; a worker
            // ending after 200 ms leaves 300, so 0.
            if (timeout > 0 && timeout - (end-start) <= 0) {
                return 1;
            } else {
                return 0;
            }
        }
    }
    /**
     * Cancels through the task control, and returns quietly when no worker exists.
     */
    public void stop() {
        synchronized (this) {
            if (this.worker == null) {
                return;
            }
            this.taskControl.cancel();
            return;
        }
    }
    /**
     * Calls stop() on the control and reports whether a worker existed to receive it.
     */
    public boolean pause() {
        synchronized (this) {
            if (this.worker == null) {
                return false;
            } else {
                this.taskControl.stop();
                return true;
            }
        }
    }
    /**
     * Wraps the task with priority 0, and rejects null or any call once start() has created a
     * worker.
     */
    public boolean enqueue(ScanTask task) {
        if (task == null) {
            return false;
        } else {
            synchronized (this) {
                if (this.worker != null) {
                    return false;
                }
                this.hasPending = true;
                Queue queue = this.queue;
                ScanTask scanTask = task;
                QueuedTask itemTask = new QueuedTask(scanTask, 0);
                queue.offer(itemTask);
                return true;
            }
        }
    }
    /**
     * Like enqueue but with the caller's priority; a negative priority is rejected.
     */
    public boolean enqueueWithPriority(ScanTask task, int priority) {
        if (task != null && priority >= 0) {
            synchronized (this) {
                if (this.worker != null) {
                    return false;
                }
                this.hasPending = true;
                this.queue.offer(new QueuedTask(task, priority));
                return true;
            }
        } else {
            return false;
        }
    }
    public synchronized boolean hasPending() {
        return this.hasPending;
    }


    public interface TaskListener {
        void onStateChanged(int oldState, int newState);

        void onTaskFinished(ScanTask scanTask);
    }

    /**
     * Pairs a task with the priority it was queued with.
     */
    protected class QueuedTask {
        public ScanTask task;
        public int priority;

        public QueuedTask(ScanTask task, int priority) {
            this.task = task;
            this.priority = priority;
        }
    }
}
