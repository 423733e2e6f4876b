/*
 * Thread pool that calls the given TaskExecutor's onTaskDone after every task it runs, passing the
 * task and any error it threw.
 */
package com.xiaomi.mecloud.core.base;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class CacheThreadPoolExecutor extends ThreadPoolExecutor {
    final TaskExecutor listener;

    CacheThreadPoolExecutor(TaskExecutor taskExecutor, int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
        this.listener = taskExecutor;
    }

    /**
     * Runs on the worker thread once per task; t is null when the task ended normally.
     */
    @Override // java.util.concurrent.ThreadPoolExecutor
    protected void afterExecute(Runnable r, Throwable t) {
        this.listener.onTaskDone(r, t);
    }
}
