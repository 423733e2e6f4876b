/*
 * Groups a collection of items and hands the groups to a TaskExecutor, while keeping counters for
 * getStatistics. queryWithFlags either runs runQuery inline or queues it as a BatchQueryTask.
 * runQuery calls prepare on the whole collection, then sends items for which shouldSkip is true
 * (or every item when skip is set) as chunks to ChunkTask, and the rest as batches through
 * submitBatch. ChunkTask later tests its chunk with matchesItem and passes it back to submitBatch,
 * which either calls processBatch inline or queues a BatchRemoveTask. setExecutor must install an
 * executor before any submitting path runs.
 */
package com.xiaomi.mecloud.core.base;

import android.content.Context;
import com.xiaomi.mecloud.core.report.StatsEntry;
import java.util.Collection;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 分块与批量处理数据查询的逻辑处理父类。
 *
 */
public abstract class BatchQueryLogic implements TaskExecutor.TaskStateListener {

    public static final String TAG = "CleanCloudQueryLogic";
    private TaskExecutor executor;
    private boolean running = false;
    /**
     * Per-instance limits read by runQuery, with no range check in the setters: a chunkSize or
     * batchSize of 0 or less flushes after every appended item, and a maxBatchSize of 0 sends
     * every skipped item to the upload list.
     */
    int maxBatchSize = MAX_BATCH_SIZE;
    /**
     * Set by runQuery when isCancelled reports true, reported as StatsEntry.success and cleared by
     * resetStatistics.
     */
    boolean hasCancelled;
    int chunkSize = DEFAULT_CHUNK_SIZE;
    int batchSize = DEFAULT_BATCH_SIZE;
    /**
     * Wall-clock time at which the last inline processBatch call made by submitBatch returned.
     */
    long lastDispatchTime;
    /**
     * pendingRequests counts queued BatchQueryTask and BatchRemoveTask work, and pendingTasks
     * counts queued ChunkTask work; BatchQueryTask and ChunkTask lower them when they finish.
     */
    RequestCount pendingRequests = new RequestCount();
    RequestCount pendingTasks = new RequestCount();
    /**
     * Accumulates the milliseconds spent inside runQuery calls.
     */
    private AtomicInteger totalItems = new AtomicInteger();
    /**
     * Sum of the milliseconds spent inside ChunkTask.run, added by each task.
     */
    AtomicInteger totalTimeMillis = new AtomicInteger();
    private AtomicInteger processedItems = new AtomicInteger();
    private AtomicInteger chunkCount = new AtomicInteger();
    /**
     * ChunkTask raises completedRequests for each chunk that fails matchesItem, and raises
     * successfulRequests only when ThrottleUtils also reports throttling.
     */
    public AtomicInteger completedRequests = new AtomicInteger(0);
    public AtomicInteger successfulRequests = new AtomicInteger(0);
    /**
     * Android context that ChunkTask reads for ThrottleUtils.isThrottled; it is separate from the
     * per-call context object passed to runQuery.
     */
    Context context;


    public BatchQueryLogic(Context context) {
        this.context = context;
    }

    public void setBatchSize(int batchSize) {
        this.batchSize = batchSize;
    }

    public void setChunkSize(int chunkSize) {
        this.chunkSize = chunkSize;
    }

    /**
     * Each atomic is read separately, so while tasks run the values may come from slightly
     * different moments; type receives elapsed runQuery milliseconds and networkType the chunked
     * item total.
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
     * Only the counters reported by getStatistics are cleared; the pending counters keep their
     * values, so isReady is unaffected.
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
     * install a new executor, while the current executor and queued tasks are left as they are.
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
     * 执行查询的实际方法：
     * 1.未跳过过滤时先进行 prepare 处理；
     * 2.跳过过滤或 shouldSkip 返回 true 的数据分块提交处理；
     * 3.其余数据在非异步且满足批量大小时提交批量处理请求。
     *
     * @param data  数据列表缓存
     * @param context 传输上下文
     * @param async 是否异步， true 为异步
     * @param skip  是否跳过，true 则需跳过
     * @param all   是否所有
     * @param flags 标志
     */
    final boolean runQuery(Collection data, Object context, boolean async, boolean skip, boolean all, int flags) {
        // 如果请求已取消，直接返回 false。
        if (isCancelled(context)) {
            // This is runQuery's only false result, and it is returned before processedItems or
            // the elapsed time is updated.
            hasCancelled = true;
            return false;
        }
        long startTimestamp = System.currentTimeMillis();
        processedItems.addAndGet(data.size()); // 已处理请求
        int itemCount = data.size();
        AtomicInteger processedCount = new AtomicInteger(); // 创建一个原子整数实例，count 初始值为 0。
        // prepare's result is ignored, and routing does not depend on it.
        if (!skip)
        // 进行 prepare 处理。
            prepare(data, context);

        LinkedList uploadList = null;
        LinkedList fastProcessList = null;
        int chunks = 0;
        // 遍历数据
        for (Object dataItem : data) {
            // 判断是否已经查询取消，如果取消，返回 true，否则返回 false。
            if (isCancelled(context)) {
                hasCancelled = true;
                break;
            }
            // 跳过过滤或 shouldSkip 返回 true 的数据，分块处理
            if (skip || shouldSkip(dataItem, context)) {
                if (fastProcessList == null)
                    fastProcessList = new LinkedList<>();
                // 分块数量上限
                if (chunks < maxBatchSize) {
                    fastProcessList.add(dataItem);
                    chunks++;
                } else {
                    // Overflow items join uploadList without the batchSize check, so they leave
                    // with the next flush triggered by a non-skipped item, or with the final
                    // flush.
                    if (uploadList == null)
                        uploadList = new LinkedList<>();
                    uploadList.add(dataItem);
                }
                // 满足分块数量后，提交。
                if (fastProcessList.size() >= chunkSize) {
                    submitChunk(fastProcessList, context, flags, itemCount, processedCount);
                    fastProcessList = null;
                }

                continue;
            }
            // 不属于分块处理，需要上传处理
            if (uploadList == null)
                uploadList = new LinkedList<>();

            uploadList.add(dataItem);
            // 满足批量请求大小，通知或单独处理
            if (!async && uploadList.size() >= batchSize) {
                submitBatch(uploadList, context, all, flags, itemCount, processedCount);
                uploadList = null;
            }
        }
        // 如果被取消，设置取消状态为 true。
        if (isCancelled(context)) {
            if (!hasCancelled)
                hasCancelled = true;

        } else {
            // Reached only when not cancelled; after cancellation the items still held in both
            // lists are dropped.
            if (fastProcessList != null)
                submitChunk(fastProcessList, context, flags, itemCount, processedCount);

            if (uploadList != null)
                submitBatch(uploadList, context, all, flags, itemCount, processedCount);
        }

        long endTimestamp = System.currentTimeMillis();
        // The elapsed milliseconds are narrowed to int before being added.
        totalItems.addAndGet((int) (endTimestamp - startTimestamp));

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
        // A null executor is rejected before locking, and while running a new executor is ignored,
        // although true is still returned.
        if (exec == null)
            return false;

        synchronized (this) {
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
            // Raised before submit so that isReady already sees the request; BatchQueryTask lowers
            // it when done, and submit's result becomes this method's result.
            pendingRequests.incrementAndGet();
            return executor.submit(1, new BatchQueryTask(this, data, context, async, skip, all, flags));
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
        // The flags value goes into the slot ChunkTask names limit; the executor's return value is
        // ignored.
        chunkCount.addAndGet(q.size());
        pendingTasks.incrementAndGet();
        executor.submit(
                2,
                new ChunkTask(this, q, context, flags, total, counter)
        );
        return true;
    }

    /**
     * 提交请求批数据。如果被取消，返回；否则，根据 all： 1.直接处理批数据；2.通过 BatchRemoveTask 提交。
     *
     * @param data    数据缓存实体类数据
     * @param context 传输上下文
     * @param all     是否所有
     * @param flags   标志
     * @param total   数据实体类列表的总共大小
     * @param counter 线程安全的原子整数值
     */
    final void submitBatch(Collection data, Object context, boolean all, int flags, int total, AtomicInteger counter) {

        // ChunkTask also calls this from an executor thread, so cancellation is rechecked here; a
        // dropped batch does not advance counter, so the last flag is never raised for that call.
        if (isCancelled(context))
            return;

        if (all) {
            // numberSent is the running total across the call's batches. For example, total 40
            // with batches of 32 and 8 gives 32 (not last) and then 40 (last).
            int numberSent = counter.addAndGet(data.size());
            processBatch(data, context, numberSent >= total, flags, total, numberSent);
            lastDispatchTime = System.currentTimeMillis();
        } else {
            // In the queued branch no last-batch test is made here; counter and total travel with
            // the BatchRemoveTask.
            pendingRequests.incrementAndGet();
            executor.submit(
                    1,
                    new BatchRemoveTask(this, context, counter, data, total, flags)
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
     * ChunkTask checks a whole chunk with this; a false result makes ChunkTask count the chunk in
     * completedRequests.
     */
    protected abstract boolean matchesItem(Collection data, Object context);


    protected abstract void processBatch(Collection data, Object context, boolean all, int flags, int total, int counter);

    protected abstract boolean isCancelled(Object context);

    /**
     * Per-item routing test in runQuery: true sends the item to a chunk, and it is consulted only
     * when skip is false.
     */
    protected abstract boolean shouldSkip(Object data, Object context);

    private static final int DEFAULT_CHUNK_SIZE = 32;

    /**
     * Default flush size for the upload list in non-async runs.
     */
    private static final int DEFAULT_BATCH_SIZE = 16;

    private static final int MAX_BATCH_SIZE = 1024;
}
