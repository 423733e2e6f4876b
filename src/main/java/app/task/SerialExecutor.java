/*
 * Runs queued tasks strictly one after another. execute enqueues a task and starts it only if
 * nothing is running, and each finished task calls back here to start the next, so tasks run in
 * the order they were added.
 */
package app.task;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SerialExecutor implements app.task.JsonTask.TaskListener {
    private final ArrayDeque<app.task.JsonTask> pending = new ArrayDeque<>();
    private app.task.JsonTask running = null;
    private final BlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
    private final ThreadPoolExecutor executor;

    public SerialExecutor() {
        this.executor = new ThreadPoolExecutor(1, 1, 1L, TimeUnit.SECONDS, this.queue);
    }

    private void runNext() {
        app.task.JsonTask current = this.pending.poll();
        this.running = current;
        if (current != null) {
            current.start(this.executor);
        }
    }

    @Override
    public void onTaskFinished(app.task.JsonTask task) {
        this.running = null;
        runNext();
    }

    public void execute(app.task.JsonTask task) {
        // The listener must be set before the task starts, since its completion callback is what
        // clears running and advances the queue.
        task.setListener(this);
        this.pending.add(task);
        if (this.running == null) {
            runNext();
        }
    }
}
