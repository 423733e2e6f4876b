/*
 * Runs Runnables on two thread pools, a callback pool and a query pool, and keeps the Future of
 * each submission in pendingFutures so they can be awaited or cancelled together. submit wraps
 * each task so it is skipped if its worker thread is already interrupted, then records its Future.
 * waitForPending drains that queue within a shared time budget, and cancelAll cancels whatever is
 * still queued. onTaskDone is a hook that removes a finished FutureTask from the queue.
 */
package com.xiaomi.mecloud.core.base;

import android.annotation.SuppressLint;

import java.util.Collection;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskExecutor {

    /**
     * Pool ids accepted by submit.
     */
    public final static int POOL_CALLBACK = 1;
    public final static int POOL_QUERY = 2;

    private static final int QUERY_CORE_SIZE = 5;
    private static final int QUERY_MAX_SIZE = 5;

    private static final int CALLBACK_CORE_SIZE = 0;

    public interface TaskStateListener {

        void onReady();

        boolean isReady();
    }

    private static final class NamedThreadFactory implements ThreadFactory {

        private final String namePrefix;
        /**
         * Per-factory counter, so threads are named e.g. "NQuery#1", "NQuery#2".
         */
        private final AtomicInteger threadCounter = new AtomicInteger(1);

        public NamedThreadFactory(String namePrefix) {
            this.namePrefix = namePrefix;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, namePrefix + "#" + threadCounter.getAndIncrement());
        }

    }

    private static final class InterruptibleTask implements Runnable {

        private final Runnable delegate;

        public InterruptibleTask(Runnable runnable) {
            delegate = runnable;
        }

        @Override
        public void run() {
            // A worker whose interrupt flag is already set skips the task; interrupt() re-asserts
            // the flag so the pool still sees it.
            if (Thread.currentThread().isInterrupted()) {
                Thread.currentThread().interrupt();
                return;
            }

            if (null != delegate) {
                delegate.run();
            }
        }

    }

    private final BlockingQueue queryQueue = new LinkedBlockingQueue();
    private ThreadPoolExecutor callbackExecutor;
    private ThreadPoolExecutor queryExecutor;
    /**
     * Futures of submitted tasks, appended by submit and consumed by waitForPending and
     * cancelPending.
     */
    private final BlockingQueue pendingFutures;

    @SuppressLint("NewApi")
    public TaskExecutor() {
        // Callback pool: configured with no core threads, at most one thread, and a 60-second idle
        // timeout.
        callbackExecutor = new CacheThreadPoolExecutor(this,
                CALLBACK_CORE_SIZE, 1, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue(), new NamedThreadFactory("UCallback"));

        // Query pool: up to five threads over the unbounded queryQueue, with a five-second
        // keep-alive.
        queryExecutor = new TrackingExecutor(this, 0, QUERY_MAX_SIZE, 5L,
                TimeUnit.SECONDS, queryQueue, new NamedThreadFactory("NQuery"));

        pendingFutures = new LinkedBlockingQueue();
        queryExecutor.allowCoreThreadTimeOut(true);
    }

    /**
     * cancel(true) interrupts tasks already running; purge then drops cancelled tasks still
     * waiting in the query pool's queue.
     */
    private void cancelPending() {
        if (null != pendingFutures) {
            for (Future future : (Collection<Future>)pendingFutures) {
                future.cancel(true);
            }

            pendingFutures.clear();
        }

        queryExecutor.purge();
    }

    public boolean submit(int pool, Runnable runnable) {
        boolean result = false;
        Future future = null;
        // Any other pool id leaves future null, and LinkedBlockingQueue.put rejects null with a
        // NullPointerException.
        if (pool == POOL_CALLBACK) {
            future = callbackExecutor.submit(new InterruptibleTask(runnable));
        } else if (pool == POOL_QUERY) {
            future = queryExecutor.submit(new InterruptibleTask(runnable));
        }

        // Returns true only once the Future is tracked; if put is interrupted the task has still
        // been submitted, yet false is returned.
        try {
            pendingFutures.put(future);
            result = true;
        } catch (InterruptedException e) {
            e.printStackTrace();
            if (Thread.currentThread().isInterrupted()) {
                Thread.currentThread().interrupt();
            }
        }
        return result;
    }

    public void cancelAll() {
        cancelPending();
    }

    /**
     * Lets idle threads of both pools time out.
     */
    public void reduceCorePools() {
        callbackExecutor.setCorePoolSize(0);
        queryExecutor.setCorePoolSize(0);
    }

    public void stopAll() {
        cancelAll();
        reduceCorePools();
    }

    /**
     * Waits for tracked futures in queue order within timeout milliseconds; returns 0 when all
     * finished, 1 on timeout, 3 when a wait was interrupted or a task threw, and -1 without a
     * queue.
     */
    public int waitForPending(final long timeout, final boolean cancelWhileTimeout) {
        int result = 0;

        // transform timeout from millis to nanos
        long currentTimeout = TimeUnit.MILLISECONDS.toNanos(timeout);
        long preTime = System.nanoTime();
        boolean flag = false;
        InterruptedException interruptedException = null;
        ExecutionException executionException = null;
        Future future = null;
        while (true) {
            if (null == pendingFutures) {
                return -1;
            }
            if (!pendingFutures.isEmpty()) {
                // Each get uses what is left of the budget: with timeout 100 and a first task
                // taking 30 ms, the second gets about 70 ms. An exhausted budget with futures left
                // counts as a timeout.
                if (currentTimeout > 0) {
                    try {
                        future = (Future)pendingFutures.poll();
                        if (future != null) {
                            try {
                                future.get(currentTimeout, TimeUnit.NANOSECONDS);
                            } catch (TimeoutException e) {
                                flag = true;
                                if (!cancelWhileTimeout) {
                                    // Without cancelling, the timed-out Future goes back to the
                                    // tail so a later call can wait on it again.
                                    pendingFutures.put(future);
                                } else {
                                    future.cancel(true);
                                }
                                break;
                            }
                        }
                    } catch (InterruptedException e) {
                        // Interrupted or failed waits are remembered and the loop moves on to the
                        // next future.
                        interruptedException = e;
                        interruptedException.printStackTrace();
                        if (Thread.currentThread().isInterrupted()) {
                            Thread.currentThread().interrupt();
                        }
                    } catch (ExecutionException e) {
                        executionException = e;
                        executionException.printStackTrace();
                    }
                } else {
                    flag = true;
                    break;
                }
                long currentTime = System.nanoTime();
                currentTimeout -= currentTime - preTime;
                preTime = currentTime;
            } else {
                break;
            }
        }

        // After a timeout with cancelWhileTimeout, every other remaining future is cancelled too.
        if (cancelWhileTimeout && flag) {
            cancelAll();
        }

        if (flag) {
            result = 1;
        } else {
            // A timeout takes precedence over errors: result 3 only when no timeout occurred.
            if (interruptedException != null || executionException != null) {
                result = 3;
            }
        }

        return result;
    }

    /**
     * Drops a completed task from tracking; remove matches by equality, so only a FutureTask that
     * is itself in the queue is removed.
     */
    protected void onTaskDone(Runnable task, Throwable t) {
        if (task != null && task instanceof FutureTask && pendingFutures != null) {
            pendingFutures.remove(task);
        }
    }

}
