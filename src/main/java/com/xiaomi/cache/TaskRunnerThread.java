/*
 * Runs the queued tasks of its TaskRunner one after another, reading the runner's queue, control,
 * listener and state fields directly. A task with no positive priority runs inline under the
 * runner's control; a positive one runs on its own worker thread under a fresh control and is
 * waited for within a budget that carries unused time forward. A stop on the runner's control is
 * checked before each task. However run ends, every task still queued is reported finished,
 * listeners hear the change to state 2 before it is set, and LocalStringDbUtil closes all.
 */
package com.xiaomi.cache;

import android.os.SystemClock;
import com.xiaomi.func.cache.LocalStringDbUtil;

/**
 * Drains the runner's queue on a background thread, ending with state 2 and the string database
 * closed whatever happens.
 */
class TaskRunnerThread extends Thread {
    final TaskRunner taskRunner;

    TaskRunnerThread(TaskRunner taskRunner) {
        this.taskRunner = taskRunner;
    }

    @Override
    public void run() {
        try {
            // An empty queue returns at once, but the finally block still moves the state to 2 and
            // closes the database.
            if(this.taskRunner.queue.isEmpty()) {
                return;
            }

            long remaining = 0L;

            // Each timed task adds its unused allowance to the budget of the next one, so a fast
            // task lends time to a slow one.
            for(TaskRunner.QueuedTask queued = (TaskRunner.QueuedTask)this.taskRunner.queue.poll(); queued != null; queued = (TaskRunner.QueuedTask)this.taskRunner.queue.poll()) {
                // Null entries are skipped here and in the finally block, so they are never
                // reported by onTaskFinished.
                if(queued.task != null) {
                    // Checked before each task, not during one; the task just polled is reported
                    // finished here and the rest by the finally block.
                    if(this.taskRunner.taskControl.isStopped()) {
                        if(this.taskRunner.listener != null) {
                            this.taskRunner.listener.onTaskFinished(queued.task);
                        }

                        return;
                    }

                    // A priority of zero or less means the task runs inline with no time limit; a
                    // positive value is its limit in milliseconds.
                    if(queued.priority <= 0) {
                        queued.task.getTag();
                        // Runs on this thread with the runner's own control, so an exception from
                        // it ends run by way of the finally block.
                        queued.task.run(this.taskRunner.taskControl);
                    } else {
                        // Runs the task on its own thread and waits at most its limit plus the time left over from earlier tasks
                        TaskControlImpl control = new TaskControlImpl();
                        TimedTaskThread worker = new TimedTaskThread(this, queued.task, control);
                        // Stopping or finishing the runner's control is forwarded to this task's
                        // own control while it runs.
                        int listenerIndex = this.taskRunner.taskControl.addListener(new ControlForwarder(this, control));
                        worker.start();

                        // Holds the start time until join returns, then the elapsed time
                        long elapsed = 0L;
                        try {
                            elapsed = SystemClock.uptimeMillis();
                            // join returns when the worker ends or the wait runs out; the wait is
                            // always positive, since priority is above zero and remaining is never
                            // negative.
                            worker.join(queued.priority + remaining);
                            elapsed = SystemClock.uptimeMillis() - elapsed;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } finally {
                            // Example: limit 500 and 200 carried over, task took 300, so 400
                            // carries to the next task. An interrupt leaves elapsed as the start
                            // time, which drives this to zero.
                            remaining = queued.priority + remaining - elapsed;
                            if(remaining <= 0L) {
                                // Out of time: the worker is told to finish, but it is not joined
                                // again and may keep running.
                                control.finish();
                                // A task that overran takes no time from the next one, whose
                                // budget starts from its own limit alone.
                                remaining = 0L;
                            }

                            if(listenerIndex >= 0) {
                                // The forwarder is removed whether the task ended or timed out, so
                                // later stops are not sent to that task's control.
                                this.taskRunner.taskControl.removeListener(listenerIndex);
                            }

                        }
                    }
                }
            }

        } finally {
            // Tasks left unrun after a stop or an exception are still reported as finished.
            if(!this.taskRunner.queue.isEmpty() && this.taskRunner.listener != null) {
                while(true) {
                    TaskRunner.QueuedTask queued = (TaskRunner.QueuedTask)this.taskRunner.queue.poll();
                    if(queued == null) {
                        break;
                    }

                    if(queued.task != null) {
                        this.taskRunner.listener.onTaskFinished(queued.task);
                    }
                }
            }

            if(this.taskRunner.listener != null) {
                // Listeners see the old state and the new one before the field changes.
                this.taskRunner.listener.onStateChanged(this.taskRunner.state, 2);
            }

            // The final state for every way of ending: normal, stopped or by exception.
            this.taskRunner.state = 2;
            LocalStringDbUtil.getInstance().closeAll();
        }
    }
}
