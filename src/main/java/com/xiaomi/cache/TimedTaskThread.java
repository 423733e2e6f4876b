/*
 * Runs one ScanTask on its own thread against a TaskControlImpl, so other threads can stop, finish
 * or pause it through that control.
 */
package com.xiaomi.cache;

class TimedTaskThread extends Thread {
    final TaskRunnerThread runner;
    final ScanTask task;
    final TaskControlImpl control;

    TimedTaskThread(TaskRunnerThread runner, ScanTask task, TaskControlImpl control) {
        this.runner = runner;
        this.task = task;
        this.control = control;
    }

    @Override
    public void run() {
        task.getTag();
        // The boolean result of run is discarded.
        this.task.run(this.control);
    }
}
