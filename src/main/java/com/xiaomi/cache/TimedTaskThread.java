package com.xiaomi.cache;

/**
 * Runs one timed task so the runner thread can wait on it with a limit.
 */
class TimedTaskThread extends Thread {
    final TaskRunner2 runner;
    final ScanTask task;
    final TaskControlImpl control;

    TimedTaskThread(TaskRunner2 runner, ScanTask task, TaskControlImpl control) {
        this.runner = runner;
        this.task = task;
        this.control = control;
    }

    @Override
    public void run() {
        task.getTag();
        this.task.run(this.control);
    }
}
