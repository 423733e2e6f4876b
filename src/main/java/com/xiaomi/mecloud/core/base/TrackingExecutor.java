/*
 * Thread pool that reports every finished task to its TaskExecutor through onTaskDone.
 */
package com.xiaomi.mecloud.core.base;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 执行器类。当任务完成，通知监听器，触发 TaskExecutor#onTaskDone 方法回调。
 *
 */
class TrackingExecutor extends ThreadPoolExecutor {

    final TaskExecutor listener;

    TrackingExecutor(TaskExecutor listener, int corePoolSize, int maximumPoolSize,
                     long keepAliveTime, TimeUnit unit,
                     BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
        this.listener = listener;
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        // Runs on the worker thread after each task. t is null on normal completion, and also for
        // tasks wrapped by submit, whose exception stays inside the Future.
        listener.onTaskDone(r, t);
    }
}
