/*
 * Splits a collection of items into groups and hands them to a TaskExecutor, keeping counters that
 * getStatistics reports. queryWithFlags either runs runQuery on the caller's thread or wraps it in
 * a QueryTask for the executor. runQuery sends items that pass matchesItem (or every item when
 * skip is set) as chunks to CacheLoadTask, and the rest as batches through submitBatch.
 * submitBatch either calls the subclass's processBatch inline or queues a BatchInsertTask.
 * setExecutor must install an executor before any path that submits work, and pendingTasks and
 * pendingRequests rise on each submission so isReady can tell whether work is outstanding.
 */
package com.xiaomi.mecloud.core.base;

import android.content.Context;
import com.xiaomi.mecloud.core.report.StatsEntry;
import java.util.Collection;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AbstractQueryLogic implements TaskExecutor.TaskStateListener {

    public AbstractQueryLogic(Context context) {
        this.context = context;
    }
    public static final String TAG = "CleanCloudQueryLogic";
    Context context;
    /**
     * Default cap on how many items one runQuery call may route into chunks; later matching items
     * fall back to the batch list.
     */
    private static final int MAX_BATCH_SIZE = 1024;
    private static final int DEFAULT_CHUNK_SIZE = 32;
    private static final int DEFAULT_BATCH_SIZE = 32;
    private TaskExecutor executor;
    private boolean running = false;
    /**
     * Per-instance limits read by runQuery, with no range check in the setters: a chunkSize or
     * batchSize of 0 or less flushes after every appended item, and a maxBatchSize of 0 sends
     * every matching item to the batch list.
     */
    int maxBatchSize = MAX_BATCH_SIZE;
    int chunkSize = DEFAULT_CHUNK_SIZE;
    int batchSize = DEFAULT_BATCH_SIZE;
    /**
     * Set by runQuery when isCancelled reports true, reported as StatsEntry.success and cleared by
     * resetStatistics.
     */
    boolean hasCancelled;
    /**
     * Wall-clock time at which the last inline processBatch call made by submitBatch returned.
     */
    long lastDispatchTime;
    /**
     * pendingRequests counts queued QueryTask and BatchInsertTask work, and pendingTasks counts
     * queued CacheLoadTask work; each is raised before the executor receives the task.
     */
    RequestCount pendingRequests = new RequestCount();
    RequestCount pendingTasks = new RequestCount();
    /**
     * Accumulates the milliseconds spent inside runQuery calls.
     */
    private AtomicInteger totalItems = new AtomicInteger();
    AtomicInteger totalTimeMillis = new AtomicInteger();
    /**
     * Sum of the input sizes given to runQuery, counted before any cancellation check.
     */
    private AtomicInteger processedItems = new AtomicInteger();
    /**
     * Sum of the item counts sent to chunk tasks by submitChunk.
     */
    private AtomicInteger chunkCount = new AtomicInteger();
    public AtomicInteger completedRequests = new AtomicInteger(0);
    public AtomicInteger successfulRequests = new AtomicInteger(0);
    AtomicInteger prepareFailCount = new AtomicInteger();
    AtomicInteger throttledFailCount = new AtomicInteger();
    AtomicInteger totalExecutionTime = new AtomicInteger();

    public void setBatchSize(int batchSize) {
        this.batchSize = batchSize;
    }

    public void setChunkSize(int chunkSize) {
        this.chunkSize = chunkSize;
    }

    /**
     * Each atomic is read separately, so while tasks run the values may come from slightly
     * different moments; type receives elapsed runQuery milliseconds, postSize the received item
     * total and networkType the chunked item total.
     */
    public StatsEntry getStatistics() {
        StatsEntry statsEntry = new StatsEntry();
        statsEntry.type = totalItems.get();
        statsEntry.errorCode = totalTimeMillis.get();
        statsEntry.postSize = processedItems.get();
        statsEntry.responseCode = completedRequests.get();
        statsEntry.retryCount = successfulRequests.get();
        statsEntry.networkType = chunkCount.get();
        statsEntry.success = hasCancelled;
        statsEntry.timeMillis = lastDispatchTime;
        return statsEntry;
    }
    /**
     * Only the counters reported by getStatistics are cleared; pendingRequests and pendingTasks
     * keep their values, so isReady is unaffected.
     */
    public void resetStatistics() {
        totalItems.set(0);
        totalTimeMillis.set(0);
        processedItems.set(0);
        chunkCount.set(0);
        completedRequests.set(0);
        successfulRequests.set(0);
        hasCancelled = false;
        lastDispatchTime = 0;
    }
    /**
     * Statistics are reset even when not running; clearing running lets the next setExecutor call
     * install a new executor, while the current executor field is kept and already queued tasks
     * are left as they are.
     */
    public void cancel() {
        synchronized (this) {
            resetStatistics();
            if (!running)
                return;

            running = false;
        }
    }

    /**
     * TaskStateListener callback that zeroes both pending counters, after which isReady returns
     * false.
     */
    @Override
    public void onReady() {
        pendingTasks.reset();
        pendingRequests.reset();
    }

    /**
     * Walks data once and returns true in every case, including after cancellation. shouldSkip is
     * called only for its side effects, because its result is discarded; matchesItem decides the
     * routing. All groups formed in one call share ref as the sent-item counter and expectedSize
     * as the total, which submitBatch uses to flag the final batch.
     */
    final boolean runQuery(Collection data, Object context, boolean async, boolean skip, boolean all, int flags) {
        long ts = System.currentTimeMillis();
        processedItems.addAndGet(data.size());
        int expectedSize = data.size();
        AtomicInteger ref = new AtomicInteger();
        LinkedList q2 = null;
        int chunks = 0;
        LinkedList q1 = null;
        for (Object o1 : data) {
            if (isCancelled(context)) {
                hasCancelled = true;
                break;
            }

            if (!skip)
                shouldSkip(o1, context);

            if (skip || matchesItem(o1, context)) {
                if (q2 == null)
                    q2 = new LinkedList<>();

                // chunks counts every item chunked in this call and is not reset on a flush. With
                // maxBatchSize 1024 and chunkSize 32, items 1 to 1024 leave as 32 chunks, and item
                // 1025 onward joins q1.
                if (chunks < maxBatchSize) {
                    q2.add(o1);
                    chunks++;
                } else {
                    // Overflow items join q1 without the batchSize check, so they leave with the
                    // next batch flush triggered by a non-matching item, or with the final flush.
                    if (q1 == null)
                        q1 = new LinkedList<>();
                    q1.add(o1);
                }

                if (q2.size() >= chunkSize) {
                    submitChunk(q2, context, flags, expectedSize, ref);
                    q2 = null;
                }

                continue;
            }

            if (q1 == null)
                q1 = new LinkedList<>();

            q1.add(o1);

            // With async true the size check is skipped, so all non-matching items leave as one
            // batch at the end; QueryTask calls runQuery with async true, so every query queued by
            // queryWithFlags takes this path.
            if (!async && q1.size() >= batchSize) {
                submitBatch(q1, context, all, flags, expectedSize, ref);
                q1 = null;
            }
        }

        // Leftover lists are flushed only when not cancelled; after cancellation the items still
        // held in q1 and q2 are dropped.
        if (isCancelled(context)) {
            if (!hasCancelled)
                hasCancelled = true;

        } else {
            if (q2 != null)
                submitChunk(q2, context, flags, expectedSize, ref);

            if (q1 != null)
                submitBatch(q1, context, all, flags, expectedSize, ref);
        }

        long ts2 = System.currentTimeMillis();
        // The elapsed milliseconds are narrowed to int before being added.
        totalItems.addAndGet((int) (ts2 - ts));

        return true;
    }


    /**
     * 设置分块处理的最大数量。
     *
     * @param size 最大批量
     */
    public void setMaxBatchSize(int size) {
        this.maxBatchSize = size;
    }

    /**
     * 判断是否仍有未完成的任务或请求：任一计数不为 0 时返回 true。
     *
     * @return true / false
     */
    @Override
    public boolean isReady() {
        return pendingTasks.get() != 0 || pendingRequests.get() != 0;
    }

    /**
     * 设置执行器，并将运行状态设置字段 running 的值设置为 true；
     * 已在运行时不替换执行器。执行器为 null 时返回 false，否则返回 true。
     *
     * @param exec 执行器
     */
    public boolean setExecutor(TaskExecutor exec) {
        // A null executor is rejected before locking, and any installed executor stays in place.
        if (exec == null)
            return false;

        synchronized (this) {
            // While running, exec is not installed, but the method still returns true.
            if (!running) {
                executor = exec;
                running = true;
            }
        }

        return true;
    }

    /**
     * 执行上传扫描到的数据请求，调用 {@link #queryWithFlags(Collection, Object, boolean, boolean, boolean, int)} 方法。
     *
     * @param data    数据实体类列表
     * @param context 传输上下文
     * @param async    是否异步执行
     * @param skip    是否跳过标志
     * @param flags   标志
     */
    public boolean query(Collection data, Object context, boolean async, boolean skip, int flags) {
        return queryWithFlags(data, context, async, skip, false, flags);
    }

    /**
     * 上传数据请求。
     * 跳过过滤或非异步时直接执行查询，否则提交到执行器异步执行。
     *
     * @param data    数据实体类列表
     * @param context 传输上下文
     * @param async    是否异步
     * @param skip    是否跳过
     * @param all     是否所有
     * @param flags   标志
     */
    public boolean queryWithFlags(Collection data, Object context, boolean async, boolean skip, boolean all, int flags) {
        // The skip case always runs inline, even when async is requested.
        if (skip || !async) {
            return runQuery(data, context, async, skip, all, flags);
        } else {
            // The counter is raised before submit so that isReady already sees the request;
            // QueryTask lowers it after runQuery returns, and submit's result becomes this
            // method's result.
            pendingRequests.incrementAndGet();
            return executor.submit(1, new QueryTask(this, data, context, async, skip, all, flags));
        }
    }

    /**
     * 通过 executor 提交分块数据请求。
     *
     * @param q       数据实体类列表
     * @param context 传输上下文
     * @param flags   标志
     * @param total   数据实体类列表的总共大小
     * @param counter 线程安全的原子整数值
     */
    private boolean submitChunk(Collection q, Object context, int flags, int total, AtomicInteger counter) {
        // CacheLoadTask receives ref and the call's total along with the chunk; the executor's
        // return value is ignored and true is returned regardless.
        chunkCount.addAndGet(q.size());
        pendingTasks.incrementAndGet();
        executor.submit(
                2,
                new CacheLoadTask(this, q, context, flags, total, counter)
        );
        return true;
    }

    /**
     * 提交请求批数据。如果被取消，返回；否则，根据 all： 1.直接处理批数据；2.通过 BatchInsertTask 提交。
     * @param data    数据缓存实体类数据
     * @param context 传输上下文
     * @param all     是否所有
     * @param flags   标志
     * @param total   数据实体类列表的总共大小
     * @param counter 线程安全的原子整数值
     */
    public void submitBatch(Collection data, Object context, boolean all, int flags, int total, AtomicInteger counter) {

        // A cancelled batch is dropped without advancing counter, so the last-batch flag is never
        // raised for that call.
        if (isCancelled(context))
            return;

        if (all) {
            // numberSent is the running total across this call's batches. For example, total 40
            // with batches of 32 and 8 gives 32 (not last) and then 40 (last, since 40 >= 40).
            int numberSent = counter.addAndGet(data.size());
            processBatch(data, context, numberSent >= total, flags, total, numberSent);
            lastDispatchTime = System.currentTimeMillis();
        } else {
            // In the queued branch no last-batch test is made here; counter and total travel with
            // the BatchInsertTask.
            pendingRequests.incrementAndGet();
            executor.submit(
                    1,
                    new BatchInsertTask(this, context, counter, data, total, flags)
            );
        }

    }

    /**
     * 查询前的准备处理，由子类实现。
     *
     * @param data    数据实体类列表
     * @param context 传输上下文
     * @return 执行结果
     */
    protected abstract boolean prepare(Collection data, Object context);


    /**
     * 处理提交批数据请求，需要子类实现。
     *
     * @param data    数据实体类列表
     * @param context 传输上下文
     * @param all     是否所有
     * @param flags   标志
     * @param total   数据实体类列表的总共大小
     * @param counter 已提交的数量
     */
    protected abstract void processBatch(Collection data, Object context, boolean all, int flags, int total, int counter);

    /**
     * 判断扫描任务提交是否已经取消。
     *
     * @param context 传输上下文
     * @return 是否已经取消
     */
    protected abstract boolean isCancelled(Object context);

    /**
     * 提交批数据请求时，是否需要跳过。
     *
     * @param data    数据实体类
     * @param context 传输上下文
     * @return true / false
     */
    protected abstract boolean shouldSkip(Object data, Object context);

    /**
     * Per-item routing test in runQuery: true sends the item to a chunk and false to a batch; it
     * is consulted only when skip is false.
     */
    protected abstract boolean matchesItem(Object data, Object context);

}
